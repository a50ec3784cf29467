package com.talletia.weidian.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in backend's envelope, token and account rules, over HTTP as the app calls it. */
public class ServerTest {
    static final String KEY = "YOUR_AES_KEY_16B", SMS_KEY = "AES_KEY_16_BYTES";

    @BeforeClass
    public static void start() { Server.start(); }

    static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder("appkey=88888888&origin=1");
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(Server.BASE + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes(UTF_8)); }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    static String aes(String s, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(UTF_8)));
    }

    @Test
    public void unknownActionKeepsEnvelope() throws Exception {
        JSONObject r = post("/No/Such/Action");
        assertEquals("1004", r.getString("ResultCode"));
        assertTrue(r.containsKey("Message") && r.containsKey("Data"));
    }

    @Test
    public void unknownTokenIs1009() throws Exception {
        assertEquals("1009", post("/StoreServer/StoreSet/ChangePassword", "token", "nope", "oldPwd", aes("123456", KEY),
                "newPwd", aes("654321", KEY)).getString("ResultCode"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject r = post("/StoreServer/Store/VerifyAccount", "username", "13800000002",
                "password", Base64.getEncoder().encodeToString("wrong1".getBytes(UTF_8)));
        assertEquals("1001", r.getString("ResultCode"));
        assertEquals("用户名或密码错误", r.getString("Message"));
    }

    @Test
    public void loginGivesTokenThatIdentifiesTheUser() throws Exception {
        JSONObject r = post("/StoreServer/Store/VerifyAccount", "username", aes("13800000002", KEY), "password", aes("123456", KEY));
        assertEquals("1000", r.getString("ResultCode"));
        assertEquals("2", r.getJSONObject("Data").getString("id"));
        String token = r.getJSONObject("Data").getString("token");
        assertEquals("原密码错误", post("/StoreServer/StoreSet/ChangePassword", "token", token, "oldPwd", aes("bad123", KEY),
                "newPwd", aes("654321", KEY)).getString("Message"));
    }

    @Test
    public void registerWithCaptchaAndSmsCode() throws Exception {
        String[] img = post("/GraphicVerificationServer/GraphicVerification/GraphicConfirm").getString("Data").split("\\|");
        assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(img[1]))));
        String phone = "13900000009", vcode = Base64.getEncoder().encodeToString((img[0] + "|" + Accounts.captcha(img[0])).getBytes(UTF_8));
        assertEquals("1000", post("/SmsServer/SMS/SendSmsCode", "smstype", "1", "phonenumber", aes(phone, SMS_KEY), "vcode", vcode).getString("ResultCode"));
        assertNotEquals("1000", post("/SmsServer/SMS/SendSmsCode", "smstype", "1", "phonenumber", aes(phone, SMS_KEY), "vcode", vcode).getString("ResultCode"));
        String sms = Accounts.smsCode(phone);
        assertEquals(5, sms.length());
        assertEquals("1000", post("/StoreServer/Store/RegisterStore", "phonenumber", aes(phone, KEY), "smscode", sms,
                "newPassword", aes("abc123", KEY), "repeatNewPassword", aes("abc123", KEY)).getString("ResultCode"));
        JSONObject r = post("/StoreServer/Store/VerifyAccount", "username", phone, "password", Base64.getEncoder().encodeToString("abc123".getBytes(UTF_8)));
        assertEquals("微店0009", r.getJSONObject("Data").getString("storeName")); // the new store named after the phone, whatever its id
    }

    @Test
    public void uploadIsServedBack() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Server.BASE + "/common/VPFileUpload.ashx?isThumbnail=1&imgtype=0").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=******");
        try (OutputStream o = c.getOutputStream()) {
            o.write("--******\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"a.jpg\"\r\n\r\nIMG\r\n--IMG\r\n--******\r\n\r\n".getBytes(UTF_8));
        }
        JSONObject r = JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
        assertEquals("1", r.getString("status"));
        assertEquals("IMG\r\n--IMG", new String(new URL(Server.BASE + "/" + r.getString("path")).openStream().readAllBytes(), UTF_8));
    }
}
