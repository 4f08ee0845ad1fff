// Stand-in for the passport/payment server (sign-in, order, receipt verification, third-pay catalogue): not rebuilt here.
// A plain HTTPS server on 127.0.0.1 answering only the endpoints the project's code calls; its data is set by its starter.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PassportServer {
    private static final String KEYSTORE_PASSWORD = "changeit";

    private final int port;
    private final String appId;
    private final String appKey;
    private HttpsServer server;
    private final SecureRandom random = new SecureRandom();

    private static class Account {
        int uid;
        String name = "";
        String password;
        String phone;
        String phoneCode;
        String deviceId;
        boolean guest;
        String captcha;
        String guid;
        String token;
    }

    private static class Order {
        String productId;
    }

    private int nextUid = 100001;
    private int nextOrder = 1;
    private final Map<Integer, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Account> accountsByDevice = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private int thirdPay;
    private int thirdPayLevel;
    private int webPaymentLevel;
    private int orderInterval;
    private JSONArray payEvents;

    /** The server on 127.0.0.1:port for the app with this id and key. */
    public PassportServer(int port, String appId, String appKey) {
        this.port = port;
        this.appId = appId;
        this.appKey = appKey;
    }

    // ---- data, set by the starter ----

    /** An account signing in with name and password; returns its uid. */
    public synchronized int addAccount(String name, String password) {
        Account a = newAccount();
        a.name = name;
        a.password = password;
        accountsByName.put(name, a);
        return a.uid;
    }

    /** An account signing in with this phone and code; returns its uid. */
    public synchronized int addPhone(String phone, String code) {
        Account a = newAccount();
        a.name = phone;
        a.phone = phone;
        a.phoneCode = code;
        accountsByPhone.put(phone, a);
        return a.uid;
    }

    /** The account of this name needs this code (the "captcha" param) to sign in with its password. */
    public synchronized void setCaptcha(String name, String code) {
        Account a = accountsByName.get(name);
        if (a != null) {
            a.captcha = code;
        }
    }

    /** Put into every sign-in reply (third_pay, third_pay_level, web_payment_level). */
    public synchronized void setPaymentSettings(int thirdPay, int thirdPayLevel, int webPaymentLevel) {
        this.thirdPay = thirdPay;
        this.thirdPayLevel = thirdPayLevel;
        this.webPaymentLevel = webPaymentLevel;
    }

    /** The "interval" of every order reply (seconds between remedies; 0, the default, means none). */
    public synchronized void setOrderInterval(int seconds) {
        this.orderInterval = seconds;
    }

    /** The "events" of every verified receipt's reply: [{"evt":NAME,"n":COUNT}] (none by default). */
    public synchronized void setPayEvents(String eventsJson) throws JSONException {
        this.payEvents = new JSONArray(eventsJson);
    }

    /** A catalogue item: a Play-style SkuDetails JSON (productId, type, price, price_amount_micros, price_currency_code, title, description). */
    public synchronized void addProduct(String productJson) throws JSONException {
        JSONObject p = new JSONObject(productJson);
        products.put(p.getString("productId"), p);
    }

    // ---- start / stop ----

    public void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("passport.server.keystore", "target/keys/server.p12"))) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/user/login.ashx", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> params) {
                return login(params);
            }
        });
        server.createContext("/srv/getorder.ashx", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> params) {
                return getOrder(params);
            }
        });
        server.createContext("/pay/googleplay/callback.ashx", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> params) {
                return verify(params);
            }
        });
        server.createContext("/pay/thirdpay/products.ashx", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> params) {
                return thirdPayProducts();
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bound port once started, else the configured one. */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    // ---- endpoints ----

    private synchronized JSONObject login(Map<String, String> p) {
        String type = value(p, "type");
        Account a;
        if ("guest".equals(type)) {
            String deviceId = value(p, "deviceid");
            if (deviceId.isEmpty()) {
                return fail(1, "deviceid needed");
            }
            a = accountsByDevice.get(deviceId);
            if (a == null) {
                a = newAccount();
                a.guest = true;
                a.deviceId = deviceId;
                a.name = "guest" + a.uid;
                accountsByDevice.put(deviceId, a);
            }
        } else if ("pwd".equals(type)) {
            a = accountsByName.get(value(p, "name"));
            if (a == null || !a.password.equals(value(p, "pwd"))) {
                return fail(1, "wrong name or password");
            }
            if (a.captcha != null) {
                String code = value(p, "captcha");
                if (code.isEmpty()) {
                    return fail(2, "code needed");
                }
                if (!a.captcha.equals(code)) {
                    return fail(1, "wrong code");
                }
            }
        } else if ("phone".equals(type)) {
            a = accountsByPhone.get(value(p, "phone"));
            if (a == null || !a.phoneCode.equals(value(p, "captcha"))) {
                return fail(1, "wrong phone or code");
            }
        } else if ("token".equals(type)) {
            a = null;
            try {
                a = accountsByUid.get(Integer.parseInt(value(p, "userid")));
            } catch (NumberFormatException e) {
                // not a uid: no account
            }
            if (a == null || !a.token.equals(value(p, "token"))) {
                return fail(1, "bad token");
            }
        } else {
            return fail(1, "unknown sign-in type");
        }

        JSONObject r = new JSONObject();
        try {
            r.put("ret", 0);
            r.put("uid", a.uid);
            r.put("sid", hex(16));
            r.put("token", a.token);
            r.put("guid", a.guid);
            r.put("username", a.name);
            r.put("xd_uname", a.name);
            r.put("is_guest", a.guest);
            r.put("third_pay", thirdPay);
            r.put("third_pay_level", thirdPayLevel);
            r.put("web_payment_level", webPaymentLevel);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private synchronized JSONObject getOrder(Map<String, String> p) {
        Order o = new Order();
        o.productId = value(p, "pid");
        String orderId = String.format("TX%08d", nextOrder++);
        orders.put(orderId, o);
        JSONObject r = new JSONObject();
        try {
            r.put("ret", 0);
            r.put("msg", orderId);
            r.put("interval", orderInterval);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    /**
     * receipt = {"INAPP_PURCHASE_DATA": Play purchase JSON, "INAPP_DATA_SIGNATURE": ...}; ret 0 with the catalogue price
     * (whole currency units) and currency only when the order is known and the purchase's product is the order's product.
     */
    private synchronized JSONObject verify(Map<String, String> p) {
        Order o = orders.get(value(p, "orderid"));
        if (o == null) {
            return fail(1, "unknown order");
        }
        String productId;
        try {
            JSONObject receipt = new JSONObject(value(p, "receipt"));
            JSONObject purchase = new JSONObject(receipt.getString("INAPP_PURCHASE_DATA"));
            // the purchase's first product: "productIds"[0], or the single "productId"
            JSONArray ids = purchase.optJSONArray("productIds");
            productId = ids != null && ids.length() > 0 ? ids.getString(0) : purchase.optString("productId");
        } catch (JSONException e) {
            return fail(1, "bad receipt");
        }
        JSONObject product = products.get(productId);
        if (!productId.equals(o.productId) || product == null) {
            return fail(1, "receipt does not match the order");
        }
        JSONObject r = new JSONObject();
        try {
            BigDecimal units = BigDecimal.valueOf(product.optLong("price_amount_micros"))
                    .movePointLeft(6).setScale(0, RoundingMode.HALF_UP);
            r.put("ret", 0);
            r.put("price", units.toPlainString());
            r.put("currency", product.optString("price_currency_code"));
            r.putOpt("events", payEvents);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private synchronized JSONObject thirdPayProducts() {
        JSONObject r = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for (JSONObject product : products.values()) {
                list.put(product);
            }
            r.put("ret", 0);
            r.put("products", list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    // ---- plumbing ----

    /** Reads GET query + POST form, reports the request, checks the signature, answers JSON. */
    private abstract class Endpoint implements HttpHandler {
        abstract JSONObject answer(Map<String, String> params);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String query = exchange.getRequestURI().getRawQuery();
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                Map<String, String> params = new TreeMap<>();
                parseForm(query, params);
                parseForm(body, params);

                Map<String, String> shown = new TreeMap<>(params);
                shown.remove("sign");
                shown.remove("time");
                standin.Log.line("server: " + exchange.getRequestURI().getPath() + " " + shown);

                String signed = "POST".equalsIgnoreCase(exchange.getRequestMethod()) ? body : query;
                JSONObject reply = signatureOk(signed, params) ? answer(params) : fail(1, "bad sign");
                send(exchange, 200, reply.toString());
            } catch (RuntimeException e) {
                send(exchange, 500, fail(1, "server error: " + e).toString());
            }
        }
    }

    /** md5hex(text before "&sign=" + app key) must equal the sign, and the appid must be this app's. */
    private boolean signatureOk(String signed, Map<String, String> params) {
        if (signed == null) {
            return false;
        }
        int at = signed.lastIndexOf("&sign=");
        if (at < 0) {
            return false;
        }
        String sign = signed.substring(at + "&sign=".length());
        int end = sign.indexOf('&');
        if (end >= 0) {
            sign = sign.substring(0, end);
        }
        return appId.equals(params.get("appid")) && md5(signed.substring(0, at) + appKey).equals(sign);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(val));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static JSONObject fail(int ret, String msg) {
        JSONObject r = new JSONObject();
        try {
            r.put("ret", ret);
            r.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = nextUid++;
        a.guid = hex(16);
        a.token = hex(16);
        accountsByUid.put(a.uid, a);
        return a;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
