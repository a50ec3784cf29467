// Stand-in backend (see Server): the account actions of api.md 4.1 (captcha, SMS code, register, login, passwords).
// Fields come AES/ECB/PKCS5Padding + Base64 encrypted with the keys the app's tasks use, or plain/Base64 where they send so.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Accounts {
    private static final String KEY = "YOUR_AES_KEY_16B", SMS_KEY = "AES_KEY_16_BYTES";
    private static final SecureRandom RND = new SecureRandom();

    /** The code the last SMS to phone carried, or null. Kept in system properties so every class loader sees it. */
    public static String smsCode(String phone) { return System.getProperty("weidian.sms." + phone); }

    /** The digits drawn in the captcha picture of key, or null once used. */
    public static String captcha(String key) { return System.getProperty("weidian.captcha." + key); }

    static void init() {
        Server.on("/GraphicVerificationServer/GraphicVerification/GraphicConfirm", c -> {
            String key = Long.toHexString(RND.nextLong()), code = String.format("%04d", RND.nextInt(10000));
            System.setProperty("weidian.captcha." + key, code);
            return key + "|" + Base64.getEncoder().encodeToString(Images.code(code));
        });
        Server.on("/SmsServer/SMS/SendSmsCode", c -> {
            String phone = aes(c.get("phonenumber"), SMS_KEY), type = c.get("smstype");
            String[] v = new String(Base64.getMimeDecoder().decode(c.get("vcode")), UTF_8).split("\\|", 2);
            String code = v.length < 2 ? null : captcha(v[0]);
            if (code != null) System.clearProperty("weidian.captcha." + v[0]);
            if (!"5".equals(type) && (code == null || !code.equals(v[1].trim()))) throw new Fail("图形验证码错误，请重新获取"); // the visitor's order lookup (5) sends no captcha
            if ("1".equals(type) && hasStore(phone)) throw new Fail("该手机号已注册");
            if ("2".equals(type) && !Db.users.containsKey(phone)) throw new Fail("该手机号未注册");
            code = String.format("%05d", RND.nextInt(100000));
            System.setProperty("weidian.sms." + phone, code);
            Server.log("短信验证码 " + phone + ": " + code);
            c.msg = "验证码已发送";
            return null;
        });
        Server.on("/SmsServer/SMS/VerifySignCode", c -> {
            checkSms(aes(c.get("phonenumber"), SMS_KEY), c.get("signcode"), false);
            c.msg = "验证成功";
            return null;
        });
        Server.on("/StoreServer/Store/RegisterStore", c -> {
            String phone = aes(c.get("phonenumber"), KEY), pwd = aes(c.get("newPassword"), KEY);
            if (hasStore(phone)) throw new Fail("该手机号已注册");
            if (!pwd.equals(aes(c.get("repeatNewPassword"), KEY))) throw new Fail("两次输入的密码不一致");
            checkSms(phone, c.get("smscode"), true);
            JSONObject s = Db.stores.add(new JSONObject(true).fluentPut("owner", phone)
                    .fluentPut("storeName", "微店" + phone.substring(Math.max(0, phone.length() - 4)))
                    .fluentPut("storeLogo", "images/logo.png").fluentPut("defaultStoreBgImg", "images/bg.png")
                    .fluentPut("levelNo", 1).fluentPut("levelName", "一级店铺").fluentPut("notice", "")
                    .fluentPut("totalgem", 0).fluentPut("saleAmount", 0).fluentPut("shelf", new JSONArray()));
            JSONObject u = Db.users.containsKey(phone) ? Db.users.get(phone) : Db.users.add(new JSONObject(true).fluentPut("phone", phone));
            u.fluentPut("password", checkPwd(pwd)).put("storeId", s.getString("id")); // a user without a store gets his new one
            c.msg = "注册成功";
            return null;
        });
        Server.on("/StoreServer/Store/VerifyAccount", c -> {
            String name = aes(c.get("username"), KEY), raw = c.get("password"), pwd = aes(raw, KEY);
            if (pwd.equals(raw)) pwd = new String(Base64.getMimeDecoder().decode(raw), UTF_8);
            JSONObject u = Db.users.get(name);
            if (u == null || !u.getString("password").equals(pwd)) throw new Fail("用户名或密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            Db.tokens.put(token, name);
            c.msg = "登录成功";
            JSONObject s = Db.stores.get(u.getString("storeId"));
            if (s != null && u.containsKey("org")) return login(s, token).fluentPut("userOrgConfig", u.get("org")); // an agency's (orgtype 1)
            return s == null ? new JSONObject(true).fluentPut("id", "").fluentPut("token", token) : login(s, token);
        });
        Server.on("/StoreServer/StoreSet/ResetPassword", c -> {
            JSONObject u = Db.users.get(c.get("phoneNumber"));
            if (u == null) throw new Fail("该手机号未注册");
            checkSms(c.get("phoneNumber"), c.get("RndCode"), true);
            u.put("password", checkPwd(c.get("newPassword")));
            c.msg = "密码重置成功";
            return null;
        });
        Server.on("/StoreServer/StoreSet/ChangePassword", c -> {
            JSONObject u = c.user();
            if (!u.getString("password").equals(aes(c.get("oldPwd"), KEY))) throw new Fail("原密码错误");
            u.put("password", checkPwd(aes(c.get("newPwd"), KEY)));
            c.msg = "密码修改成功";
            return null;
        });
    }

    /** The login reply's Data: the store as the app keeps it (prefs myshop, sales_json) and the token. */
    private static JSONObject login(JSONObject s, String token) {
        return new JSONObject(true).fluentPut("id", s.getString("id")).fluentPut("token", token)
                .fluentPut("storeName", s.getString("storeName")).fluentPut("storeLogo", Server.url(s.getString("storeLogo")))
                .fluentPut("storeUrl", Server.BASE + "/h5/store/" + s.getString("id"))
                .fluentPut("defaultStoreBgImg", Server.url(s.getString("defaultStoreBgImg")))
                .fluentPut("levelNo", s.getIntValue("levelNo")).fluentPut("levelName", s.getString("levelName"))
                .fluentPut("saleAmount", s.getIntValue("saleAmount")).fluentPut("totalgem", s.getIntValue("totalgem"))
                .fluentPut("myOrder", "0").fluentPut("storesNumber", String.valueOf(Db.stores.size()))
                .fluentPut("myorderrate", "0%").fluentPut("storeStrategyUrl", Server.BASE + "/h5/strategy")
                .fluentPut("userOrgConfig", new JSONObject(true).fluentPut("orgid", 0).fluentPut("orgname", "").fluentPut("orgtype", 0))
                .fluentPut("jpushid", "").fluentPut("jpushGroupId", "").fluentPut("profit", "0").fluentPut("bankBinded", "false");
    }

    /** A phone is taken once its user has a store; a user without one may still register his shop. */
    private static boolean hasStore(String phone) {
        JSONObject u = Db.users.get(phone);
        return u != null && Db.stores.containsKey(u.getString("storeId"));
    }

    private static void checkSms(String phone, String code, boolean use) throws Fail {
        if (code.isEmpty() || !code.equals(smsCode(phone))) throw new Fail("短信验证码错误");
        if (use) System.clearProperty("weidian.sms." + phone);
    }

    private static String checkPwd(String pwd) throws Fail {
        if (pwd.length() < 6 || pwd.length() > 16) throw new Fail("密码应为6到16位");
        return pwd;
    }

    /** Decrypts an AES field; a field that isn't one comes back as it is. */
    static String aes(String v, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(v)), UTF_8);
        } catch (Exception e) {
            return v;
        }
    }
}
