// Stands in for the app's backend (its maker's servers, which can't be had): one HTTP server on loopback that
// util.Contents points every base URL at. Actions answer in the envelope {"ResultCode","Message","Data"}.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Server {
    public static final int PORT = Integer.getInteger("weidian.port", 18080);
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** One action: returns the reply's Data, or throws Fail. */
    public interface Action { Object run(Call c) throws Exception; }

    private static final Map<String, Action> ACTIONS = new HashMap<>();

    public static void on(String path, Action a) { ACTIONS.put(path, a); }

    /** Starts the server once per JVM (also across Robolectric's class loaders); later calls do nothing. */
    public static synchronized void start() {
        if (System.getProperty("weidian.server") != null) return;
        try {
            System.setProperty("java.awt.headless", "true");
            Db.load();
            Accounts.init();
            Catalog.register();
            Products.register();
            MyShop.register();
            Chat.register();
            Cart.register();
            Orders.register();
            Addresses.register();
            Wallet.register();
            Tasks.register();
            Misc.register();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", Server::handle);
            http.start();
            System.setProperty("weidian.server", BASE);
            log("listening on " + BASE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void log(String s) { System.out.println("[server] " + s); }

    /** An image or page path as the app shows it: relative paths get the server's address. */
    public static String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : BASE + "/" + path.replaceFirst("^/", "");
    }

    private static void handle(HttpExchange x) throws IOException {
        String uri = x.getRequestURI().toString(), query = uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null;
        String path = uri.replaceAll("\\?.*", "").replaceAll("/+", "/"); // url_image + "/upload/.." gives "//upload/.."
        byte[] body = x.getRequestBody().readAllBytes(), out;
        String type = "application/json;charset=UTF-8";
        if (path.endsWith("/VPFileUpload.ashx")) {
            out = upload(body, x.getRequestHeaders().getFirst("Content-Type"));
        } else if ("POST".equals(x.getRequestMethod())) {
            out = reply(path, new Call(query, new String(body, UTF_8)));
        } else if (path.equals("/order/getUnionpayad")) {
            out = "{\"code\":1000,\"data\":{\"enable\":\"false\",\"title\":\"\",\"url\":\"\",\"tip\":\"\"}}".getBytes(UTF_8);
        } else if (path.equals("/mobile/android/update.txt")) {
            type = "text/plain;charset=GBK";
            out = "1.0#已是最新版本".getBytes(Charset.forName("GBK"));
        } else if (path.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
            out = Misc.APK;
        } else if (path.startsWith("/h5/help/") && Db.helps.get(path.substring(9)) != null) {
            type = "text/html;charset=UTF-8";
            out = Misc.article(Db.helps.get(path.substring(9)));
        } else if (Db.files.containsKey(path)) {
            type = "image/jpeg";
            out = Db.files.get(path);
        } else if (path.matches(".*\\.(png|jpe?g|gif)")) {
            type = "image/png";
            out = Images.solid(path);
        } else {
            type = "text/html;charset=UTF-8";
            out = ("<html><head><meta charset=\"utf-8\"></head><body><p>页面 " + path + "</p></body></html>").getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static byte[] reply(String path, Call c) {
        Action a = ACTIONS.get(path);
        String code = "1000", msg;
        Object data = null;
        try {
            if (a == null) throw new Fail("1004", "暂不支持该操作");
            data = a.run(c);
            msg = data instanceof java.util.List && ((java.util.List<?>) data).isEmpty() && c.msg.equals("操作成功") ? "暂无数据" : c.msg;
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            code = "1005";
            msg = "服务器错误";
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ResultCode", code);
        m.put("Message", msg);
        m.put("Data", data);
        log(path + " -> " + code);
        return JSON.toJSONString(m, SerializerFeature.WriteMapNullValue).getBytes(UTF_8);
    }

    /** Lenient multipart: keeps the bytes after the part's headers up to the last boundary line. */
    private static byte[] upload(byte[] body, String contentType) {
        String boundary = contentType != null && contentType.contains("boundary=") ? contentType.split("boundary=")[1] : "";
        int s = find(body, "\r\n\r\n", 0, 1) + 4, e = find(body, "\r\n--" + boundary, body.length - 1, -1);
        String path = "/upload/" + (Db.files.size() + 1) + ".jpg";
        if (s < 4) return "{\"status\":\"0\"}".getBytes(UTF_8);
        Db.files.put(path, Arrays.copyOfRange(body, s, e < s ? body.length : e));
        log("upload " + path);
        return ("{\"status\":\"1\",\"path\":\"" + path + "\",\"thumb\":\"" + path + "\"}").getBytes(UTF_8);
    }

    private static int find(byte[] b, String what, int from, int step) {
        byte[] w = what.getBytes(UTF_8);
        for (int i = Math.min(from, b.length - w.length); i >= 0 && i <= b.length - w.length; i += step)
            if (Arrays.equals(b, i, i + w.length, w, 0, w.length)) return i;
        return -1;
    }
}
