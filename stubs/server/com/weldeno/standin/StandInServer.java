/*
 * Stand-in for the SDK's config server (one-key accountInit / errorReport under /onekey/) and
 * passport server (accounts, events, orders under /passport/), started in-process by the tests and
 * the example on a free loopback port. Apps and keys come from stubs/server/registry.json; users,
 * codes, events and orders live in memory. Its payment part is a billing stand-in: it leaves every
 * order unpaid (only markPaid, called by a test, changes that).
 */
package com.weldeno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class StandInServer {
    private static final String ONEKEY = "/onekey/";
    private static final String PASSPORT = "/passport/";
    /** Fields of an accountInit answer, copied from the registry entry. */
    private static final String[] CONFIG_KEYS = {"appId", "appKey", "cmccAppid", "cmccAppkey",
            "cuccAppid", "cuccAppkey", "ctccAppid", "ctccAppkey", "ctccGeneralAppId", "ctccGeneralAppKey"};
    /** Fields the one-key library signs for a login result (packLoginResult). */
    private static final String[] LOGIN_RESULT_KEYS = {"appId", "accessToken", "telecom", "timestamp",
            "randoms", "version", "device"};
    /** Passport paths that must carry a valid game sign `sn`. */
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList("register/normalReg",
            "login/thirdLogin", "register/msgFastReg", "register/mobileFastReg"));
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyz0123456789";

    private static StandInServer instance;

    private final Map<String, JSONObject> oneKeyApps = new HashMap<>();
    private final Map<String, String> gameKeys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String passportBase;

    // Passport state, guarded by this.
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> thirdUsers = new HashMap<>();
    private final Set<String> smsContents = new HashSet<>();
    private final Set<String> reservedNames = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, String>> errorReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private int nextUserId = 100001;
    private int nextOrder = 1;

    private static class User {
        String username;
        String hash;
        String userId;
        String token;
        String autoToken;
        /** The password the server made, null once the user chose one. */
        String plain;
    }

    /** Starts the server once per class loader and points the SDK's base URLs at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws IOException, JSONException {
        JSONObject registry = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/registry.json").toPath()), StandardCharsets.UTF_8));
        JSONArray apps = registry.getJSONArray("onekey");
        for (int i = 0; i < apps.length(); i++) {
            oneKeyApps.put(apps.getJSONObject(i).getString("appId"), apps.getJSONObject(i));
        }
        JSONArray games = registry.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            gameKeys.put(games.getJSONObject(i).getString("appId"), games.getJSONObject(i).getString("appKey"));
        }

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(ONEKEY, exchange -> serve(exchange, true));
        http.createContext(PASSPORT, exchange -> serve(exchange, false));
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String root = "http://127.0.0.1:" + http.getAddress().getPort();
        passportBase = root + PASSPORT;
        System.setProperty("shanyan.api.base", root + ONEKEY);
        System.setProperty("weldeno.passport.base", passportBase);
    }

    // ---- test-side calls ----

    /** Makes a random 6-digit code for the phone, as if sent by SMS; verifyCode accepts it once. */
    public synchronized String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    public synchronized boolean checkPassword(String username, String md5Hash) {
        User user = users.get(username);
        return user != null && user.hash.equals(md5Hash);
    }

    public synchronized boolean hasUser(String username) {
        return users.containsKey(username);
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** The order's fields (state "unpaid" or "paid"), or null for an unknown id. */
    public synchronized Map<String, String> order(String orderId) {
        Map<String, String> order = orders.get(orderId);
        return order == null ? null : new LinkedHashMap<>(order);
    }

    /** The only way an order becomes paid (the billing service is not part of the stand-in). */
    public synchronized void markPaid(String orderId) {
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        order.put("state", "paid");
    }

    public List<Map<String, String>> errorReports() {
        synchronized (errorReports) {
            return new ArrayList<>(errorReports);
        }
    }

    public synchronized void reset() {
        users.clear();
        thirdUsers.clear();
        smsContents.clear();
        reservedNames.clear();
        codes.clear();
        orders.clear();
        events.clear();
        errorReports.clear();
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange, boolean config) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring((config ? ONEKEY : PASSPORT).length());
            boolean get = "GET".equals(exchange.getRequestMethod());
            Map<String, String> form = parseForm(get ? exchange.getRequestURI().getRawQuery() : readBody(exchange));
            if (config) {
                send(exchange, 200, "application/json", configAnswer(path, form).toString());
            } else if (get && path.equals("agreement.html")) {
                send(exchange, 200, "text/html", "<html><body><h1>用户协议</h1>"
                        + "<p>Stand-in agreement page.</p></body></html>");
            } else if (get && path.equals("pay/page")) {
                Map<String, String> order = order(form.get("order"));
                if (order == null) {
                    send(exchange, 404, "text/html", "<html><body>订单不存在</body></html>");
                } else {
                    send(exchange, 200, "text/html", "<html><body><h1>订单 " + order.get("order_id")
                            + "</h1><p>" + order.get("money_desc") + " / " + order.get("money") + "</p><p>state: "
                            + order.get("state") + "</p></body></html>");
                }
            } else {
                send(exchange, 200, "application/json", passport(path, form).toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- config server ----

    private JSONObject configAnswer(String path, Map<String, String> form) throws JSONException {
        if (path.equals("accountInit")) {
            JSONObject app = oneKeyApps.get(form.get("appId"));
            if (app == null) {
                return new JSONObject().put("retCode", 1001).put("retMsg", "应用不存在");
            }
            Map<String, String> signed = new HashMap<>(form);
            signed.remove("sign");
            if (!"accountInit".equals(form.get("action"))
                    || !oneKeySign(signed, app.getString("appKey")).equals(form.get("sign"))) {
                return new JSONObject().put("retCode", 1001).put("retMsg", "签名校验失败");
            }
            JSONObject data = new JSONObject();
            for (String key : CONFIG_KEYS) {
                data.put(key, app.optString(key));
            }
            return new JSONObject().put("retCode", 0).put("data", data);
        }
        if (path.equals("errorReport")) {
            errorReports.add(new LinkedHashMap<>(form));
            System.out.println("[stand-in] errorReport " + form);
            return new JSONObject().put("retCode", 0);
        }
        return new JSONObject().put("retCode", 1404).put("retMsg", "接口不存在");
    }

    // ---- passport server ----

    private synchronized JSONObject passport(String path, Map<String, String> form) throws JSONException {
        if (SIGNED.contains(path) && !gameSignOk(form)) {
            return fail(403, "签名错误");
        }
        switch (path) {
            case "register/fastReg":
                return ok(new JSONObject().put("username", freeName()));
            case "register/normalReg": {
                String name = form.get("un");
                if (empty(name) || empty(form.get("pw"))) {
                    return fail(400, "参数错误");
                }
                if (users.containsKey(name)) {
                    return fail(302, "用户名已存在");
                }
                return login(newUser(name, form.get("pw")), false);
            }
            case "login/normalLogin": {
                User user = users.get(form.get("un"));
                if (user == null || !user.hash.equals(form.get("pw"))) {
                    return fail(304, "账号或密码错误");
                }
                return login(user, false);
            }
            case "login/autoLogin": {
                User user = users.get(form.get("un"));
                if (user == null || !user.autoToken.equals(form.get("at"))) {
                    return fail(305, "自动登录已失效");
                }
                return login(user, false);
            }
            case "login/thirdLogin": {
                if (empty(form.get("tp")) || empty(form.get("ta"))) {
                    return fail(400, "参数错误");
                }
                String third = form.get("tp") + ":" + form.get("ta");
                User user = users.get(thirdUsers.get(third));
                if (user == null) {
                    user = newUser(freeName(), null);
                    thirdUsers.put(third, user.username);
                }
                return login(user, true);
            }
            case "register/verifyCode": {
                String phone = form.get("un");
                String code = codes.get(phone);
                if (empty(phone) || code == null || !code.equals(form.get("ac"))) {
                    return fail(303, "验证码错误");
                }
                codes.remove(phone);
                return login(findOrCreate(phone), true);
            }
            case "register/msgFastReg": {
                String content = form.get("mt");
                if (empty(content)) {
                    return fail(400, "参数错误");
                }
                if (!smsContents.add(content)) {
                    return fail(301, "帐号已经注册");
                }
                String name;
                do {
                    name = "m" + String.format("%010d", (long) random.nextInt(Integer.MAX_VALUE));
                } while (users.containsKey(name));
                return login(newUser(name, null), true);
            }
            case "register/mobileFastReg":
                return mobileFastRegister(form);
            case "user/modifyPwd": {
                User user = users.get(form.get("un"));
                if (user == null || user.token == null || !user.token.equals(form.get("tk"))) {
                    return fail(307, "登录已失效");
                }
                if (empty(form.get("npw"))) {
                    return fail(400, "参数错误");
                }
                user.hash = form.get("npw");
                user.plain = null;
                return ok(new JSONObject());
            }
            case "stat/event":
                if (empty(form.get("ev"))) {
                    return fail(400, "参数错误");
                }
                events.add(form.get("ev"));
                return ok(new JSONObject());
            case "pay/order":
                return payOrder(form);
            default:
                return fail(404, "接口不存在");
        }
    }

    /** Checks the one-key login result's sign, reads the number from the carrier token. */
    private JSONObject mobileFastRegister(Map<String, String> form) throws JSONException {
        JSONObject app = oneKeyApps.get(form.get("appId"));
        Map<String, String> signed = new HashMap<>();
        for (String key : LOGIN_RESULT_KEYS) {
            signed.put(key, form.get(key));
        }
        String phone = phoneOf(form.get("accessToken"), form.get("telecom"));
        if (app == null || phone == null || !oneKeySign(signed, app.getString("appKey")).equals(form.get("sign"))) {
            return fail(306, "一键登录校验失败");
        }
        return login(findOrCreate(phone), true);
    }

    /** Carrier token `<CARRIER>-<lineNumber>-<32 hex>`: the line number, or null if malformed. */
    private static String phoneOf(String token, String telecom) {
        if (token == null) {
            return null;
        }
        int first = token.indexOf('-');
        int last = token.lastIndexOf('-');
        if (first <= 0 || last <= first + 1 || !token.substring(0, first).equals(telecom)
                || !token.substring(last + 1).matches("[0-9a-fA-F]{32}")) {
            return null;
        }
        return token.substring(first + 1, last);
    }

    private JSONObject payOrder(Map<String, String> form) throws JSONException {
        User user = null;
        for (User candidate : users.values()) {
            if (candidate.userId.equals(form.get("ui"))) {
                user = candidate;
            }
        }
        if (user == null || user.token == null || !user.token.equals(form.get("tk"))) {
            return fail(307, "登录已失效");
        }
        if (form.get("money") == null || !form.get("money").matches("[1-9][0-9]*")) {
            return fail(400, "参数错误");
        }
        String orderId = "P" + System.currentTimeMillis() + nextOrder++;
        Map<String, String> order = new LinkedHashMap<>();
        order.put("order_id", orderId);
        for (String key : new String[]{"type", "money", "money_desc", "msg_id", "rwi", "ui", "ai"}) {
            order.put(key, form.containsKey(key) ? form.get(key) : "");
        }
        order.put("state", "unpaid");
        orders.put(orderId, order);
        return ok(new JSONObject().put("order_id", orderId)
                .put("pay_url", passportBase + "pay/page?order=" + orderId));
    }

    private User newUser(String name, String hash) {
        User user = new User();
        user.username = name;
        user.userId = String.valueOf(nextUserId++);
        user.autoToken = hex(16);
        user.hash = hash;
        if (hash == null) {
            makePassword(user);
        }
        users.put(name, user);
        return user;
    }

    private User findOrCreate(String name) {
        User user = users.get(name);
        return user != null ? user : newUser(name, null);
    }

    private void makePassword(User user) {
        user.plain = randomText(ALNUM, 8);
        user.hash = md5Hex(user.plain);
    }

    /**
     * A login answer with a new token. withPassword: the path answers the password the server made;
     * a user whose password is his own gets a new made one here.
     */
    private JSONObject login(User user, boolean withPassword) throws JSONException {
        user.token = hex(16);
        JSONObject data = new JSONObject()
                .put("userid", user.userId)
                .put("token", user.token)
                .put("auto_token", user.autoToken)
                .put("username", user.username)
                .put("is_bind_mobile", user.username.matches("1[0-9]{10}") ? "1" : "0")
                .put("nickname", user.username)
                .put("user_flag", "0")
                .put("accountface", "")
                .put("auth_identity", "0")
                .put("identity_type", "0")
                .put("float_win", "1");
        if (withPassword) {
            if (user.plain == null) {
                makePassword(user);
            }
            data.put("passwd", user.plain).put("true_passwd", user.plain);
        }
        return ok(data);
    }

    /** A random free name of 10 letters/digits, starting with a letter, never handed out twice. */
    private String freeName() {
        String name;
        do {
            name = randomText("abcdefghijklmnopqrstuvwxyz", 1) + randomText(ALNUM, 9);
        } while (users.containsKey(name) || reservedNames.contains(name));
        reservedNames.add(name);
        return name;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 200).put("msg", "成功").put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", new JSONObject());
    }

    // ---- sign rules (re-implemented here, not the SDK's classes) ----

    /** One-key rule: sorted `k=v` of non-empty fields joined by `&`, + key, SHA-256, Base64. */
    static String oneKeySign(Map<String, String> fields, String key) {
        return Base64.getEncoder().encodeToString(digest("SHA-256", joinSorted(fields, true) + key));
    }

    /** Game rule: `sn` = md5 hex of sorted `k=v` of all fields but sn joined by `&`, + appKey. */
    private boolean gameSignOk(Map<String, String> form) {
        String appKey = gameKeys.get(form.get("ai"));
        Map<String, String> fields = new HashMap<>(form);
        String sn = fields.remove("sn");
        return appKey != null && sn != null && md5Hex(joinSorted(fields, false) + appKey).equals(sn);
    }

    private static String joinSorted(Map<String, String> fields, boolean skipEmpty) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (skipEmpty && empty(entry.getValue())) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    static String md5Hex(String text) {
        return toHex(digest("MD5", text));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        return toHex(raw);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
