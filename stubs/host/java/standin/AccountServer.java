/*
 * Stand-in for the SDK's account, sign-in and billing server: a small HTTP server on a loopback port that answers
 * every NameSpace URL (GET, query parameters) with replies computed from the request and its in-memory state:
 * accounts, access and vietid tokens (random UUIDs, each access token remembers the device_id it was issued to),
 * pending phone registrations, OTPs, notifications, credited purchases and logged events. Texts it would send by
 * SMS or mail are printed to System.out ("SMS to <phone>: <text>", "Mail to <email>: <text>") and kept for
 * lastSms(to).
 *
 * OTP rule: an account whose email or phone starts with "otp" (a phone, being digits only, counts when it starts
 * with "000") must confirm by OTP. Its login with the right password, and its registration (register_mail, or
 * verify_code for a phone), answer status confirm_otp with a new otp_token, a message, the syntax
 * "SGT OTP <username>" and the server's short code as phone_number; the server "sends" a 6-digit OTP to the
 * account's email or phone. verify_otp with that otp and otp_token answers success with the tokens.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AccountServer {

    /** The short code that OTP syntax messages go to. */
    static final String SHORT_CODE = "8088";

    private static final String EMAIL_RE = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    private static final String PHONE_RE = "^[0-9]{9,11}$";
    private static final String PASSWORD_RE = "^.{6,}$";

    private record Field(String name, String label, String type, String pattern, String message) {}

    private static final Field[] MAIL_FIELDS = {
        new Field("email", "Email", "email", EMAIL_RE, "Enter a valid email address"),
        new Field("password", "Password", "password", PASSWORD_RE, "The password needs at least 6 characters")};
    private static final Field[] PHONE_FIELDS = {
        new Field("phone", "Phone number", "phone", PHONE_RE, "The phone number has 9 to 11 digits"),
        new Field("password", "Password", "password", PASSWORD_RE, "The password needs at least 6 characters")};

    private record Item(String productId, String name, int price) {}

    private static final Item[] ITEMS = {
        new Item("vn.zenlevan.sg66ar.gems60", "60 gems", 22000),
        new Item("vn.zenlevan.sg66ar.gems300", "300 gems", 109000),
        new Item("vn.zenlevan.sg66ar.gems980", "980 gems", 329000)};
    private static final Item[] MONTH_CARD_ITEMS = {
        new Item("vn.zenlevan.sg66ar.monthcard", "Month card (30 days)", 109000),
        new Item("vn.zenlevan.sg66ar.monthcard90", "Month card (90 days)", 299000)};

    /** An account; username is the login name (email or phone), or a made-up name for token logins. */
    private static final class Account {
        final String id, username, email, phone, big4Key;
        String password;

        Account(String id, String username, String email, String phone, String password, String big4Key) {
            this.id = id;
            this.username = username;
            this.email = email;
            this.phone = phone;
            this.password = password;
            this.big4Key = big4Key;
        }

        /** Where texts for this account go. */
        String contact() {
            return email.isEmpty() ? phone : email;
        }
    }

    private record Issued(Account account, String device) {}
    private record Pending(String phone, String password, String code) {}
    private record Otp(Account account, String otp) {}

    /** Port of the last server started in this JVM: a new one takes it again if free (NameSpace reads the URL once). */
    private static int lastPort;

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean available = true;
    private String updateStatus = "0", updateForce = "0";
    private boolean showWarningInGame;

    private final Map<String, Account> accounts = new LinkedHashMap<>();   // id -> account
    private final Map<String, Issued> accessTokens = new LinkedHashMap<>(); // in issue order
    private final Map<String, Account> vietTokens = new HashMap<>();
    private final Map<String, Pending> pendings = new HashMap<>();         // active_token -> registration
    private final Map<String, Otp> otps = new HashMap<>();                 // otp_token -> otp
    private final Map<String, String> texts = new HashMap<>();             // contact -> last text
    private final Map<String, Integer> notifications = new HashMap<>();    // user id -> unread count
    private final Set<String> creditedPurchases = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private int nextId = 100001, nextOrder = 1;

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 and points the SDK at it (System property "sdk.server.url"). */
    public static synchronized AccountServer start() {
        AccountServer s;
        try {
            s = new AccountServer(lastPort);
        } catch (IOException e) {
            try {
                s = new AccountServer(0);
            } catch (IOException e2) {
                throw new UncheckedIOException(e2);
            }
        }
        lastPort = s.server.getAddress().getPort();
        System.setProperty("sdk.server.url", s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** false: every request gets HTTP 503. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The update app_info announces: status "1" offers one, force "1" makes it mandatory. */
    public synchronized void setUpdate(String status, String force) {
        updateStatus = status;
        updateForce = force;
    }

    public synchronized void setShowWarningInGame(boolean show) {
        showWarningInGame = show;
    }

    /** The last text "sent" to a phone or email, or null; codes and OTPs are sent as the bare 6 digits. */
    public synchronized String lastSms(String to) {
        return texts.get(key(to));
    }

    /** The logged events, e.g. "log_state login user=100001". */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!available) {
                send(ex, 503, "text/plain", "unavailable");
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/static/icon.png")) {
                try (InputStream in = AccountServer.class.getResourceAsStream("/standin/icon.png")) {
                    if (in == null) send(ex, 404, "text/plain", "no icon");
                    else send(ex, 200, "image/png", in.readAllBytes());
                }
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object reply;
            synchronized (this) {
                reply = reply(path, q);
            }
            if (reply == null) send(ex, 404, "text/plain", "not found");
            else if (reply instanceof String html) send(ex, 200, "text/html; charset=utf-8", html);
            else send(ex, 200, "application/json; charset=utf-8", reply.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** A JSONObject, an HTML String, or null for an unknown path. */
    private Object reply(String path, Map<String, String> q) {
        switch (path) {
            case "/api/app_info": return appInfo(q);
            case "/api/login": return login(q);
            case "/api/user_info": return userInfo(q);
            case "/api/register_mail": return registerMail(q);
            case "/api/register_phone": return registerPhone(q);
            case "/api/verify_code": return verifyCode(q);
            case "/api/verify_otp": return verifyOtp(q);
            case "/api/lost_password": return lostPassword(q);
            case "/api/payment_items": return paymentItems(q);
            case "/api/iap_verify": return iapVerify(q);
            case "/public/getNotifications":
                return obj("result", obj("total", notifications.getOrDefault(q.getOrDefault("user_id", ""), 0)));
            case "/api/log_user":
                return log("log_user user=" + p(q, "user_id") + " area=" + p(q, "area_id") + " role="
                        + p(q, "role_id") + " name=" + p(q, "role_name") + " level=" + p(q, "role_level"));
            case "/api/log_state": return log("log_state " + p(q, "state") + " user=" + p(q, "user_id"));
            case "/api/log_device":
                return log("log_device reg_id=" + p(q, "reg_id") + " device=" + p(q, "device_id")
                        + " user=" + p(q, "user_id"));
            case "/api/send_log": return log("send_log user=" + p(q, "user_id") + " device=" + p(q, "device_id"));
            case "/web/policy":
                return page("Terms of use", "<p>By playing you accept these terms.</p>"
                        + "<p>1. Keep your password to yourself; you answer for what is done with your account.</p>"
                        + "<p>2. Purchases are credited to the account, server and character named at purchase.</p>"
                        + "<p>3. Play in moderation: more than 180 minutes a day harms your health.</p>");
            case "/web/login":
                return page("Sign in", "<p>Sign in with your email or phone in the game's sign-in dialog.</p>");
            case "/mysoha": {
                Issued who = accessTokens.get(p(q, "access_token"));
                return page("My account", who == null ? "<p>You are not signed in.</p>"
                        : "<p>Signed in as " + html(who.account().username) + " (id " + who.account().id + ").</p>");
            }
            default: return null;
        }
    }

    // ---- endpoints

    private JSONObject appInfo(Map<String, String> q) {
        String device = p(q, "device_id");
        Map<Account, String> onDevice = new LinkedHashMap<>();
        for (Map.Entry<String, Issued> e : accessTokens.entrySet()) {
            Account a = e.getValue().account();
            if (e.getValue().device().equals(device) && a.big4Key.isEmpty()) {
                onDevice.remove(a);
                onDevice.put(a, e.getKey()); // latest token, latest last
            }
        }
        JSONArray list = new JSONArray();
        onDevice.forEach((a, token) -> list.put(obj("email", a.username, "access_token", token)));
        String icon = baseUrl() + "/static/icon.png";
        return obj("update", obj("status", updateStatus, "force", updateForce),
                "image_age", icon,
                "warning_time_message", "Playing more than 180 minutes a day harms your health.",
                "show_warning_ingame", showWarningInGame ? "1" : "0",
                "icon_game", icon,
                "vietid_accounts", list,
                "login_big4", new JSONArray().put("zenlevan").put("facebook"),
                "reg_email_fields", fields(MAIL_FIELDS),
                "reg_mobile_fields", fields(PHONE_FIELDS));
    }

    private JSONObject login(Map<String, String> q) {
        String type = p(q, "type"), token = p(q, "token"), device = p(q, "device_id");
        if (!type.isEmpty()) {
            if (!type.equals("2") && !type.equals("6") && !type.equals("7")) return fail("Unsupported sign-in type");
            if (token.isEmpty()) return fail("The sign-in token is missing, try again");
            Account a = type.equals("2") ? null : ownerOf(token); // an app passes on a token of ours
            if (a == null) a = byBig4(type + ":" + token);
            if (a == null) {
                String name = (type.equals("2") ? "fb_" : "app" + type + "_") + hash(token);
                a = add(name, "", "", "", type + ":" + token);
            }
            return tokens(a, device, "status", "success");
        }
        String username = p(q, "username"), password = p(q, "password");
        if (username.isEmpty() || password.isEmpty()) return fail("Enter your email or phone and your password");
        Account a = byLogin(username);
        if (a == null) return fail("No account with that email or phone");
        if (!a.password.equals(password)) return fail("Wrong password");
        if (needsOtp(a)) return confirmOtp(a);
        return tokens(a, device, "status", "success");
    }

    private JSONObject userInfo(Map<String, String> q) {
        Issued who = accessTokens.get(p(q, "access_token"));
        if (who == null) return fail("Your session has expired, please sign in again");
        Account a = who.account();
        return obj("status", "success", "user_info", obj("id", a.id, "username", a.username, "email", a.email));
    }

    private JSONObject registerMail(Map<String, String> q) {
        String invalid = validate(MAIL_FIELDS, q);
        if (invalid != null) return error(invalid);
        String email = p(q, "email").trim().toLowerCase(Locale.ROOT);
        if (byLogin(email) != null) return error("This email is already registered");
        return registered(add(email, email, "", p(q, "password"), ""), p(q, "device_id"));
    }

    private JSONObject registerPhone(Map<String, String> q) {
        String invalid = validate(PHONE_FIELDS, q);
        if (invalid != null) return error(invalid);
        String phone = p(q, "phone").trim();
        if (byLogin(phone) != null) return error("This phone number is already registered");
        pendings.values().removeIf(pd -> pd.phone().equals(phone)); // a repeat sends a new code
        String activeToken = uuid(), code = digits();
        pendings.put(activeToken, new Pending(phone, p(q, "password"), code));
        text(phone, code);
        return obj("error_code", 0, "active_token", activeToken,
                "message", "An activation code was sent to " + phone);
    }

    private JSONObject verifyCode(Map<String, String> q) {
        Pending pd = pendings.get(p(q, "active_token"));
        if (pd == null) return error("This registration has expired, please register again");
        if (!pd.code().equals(p(q, "code").trim())) return error("Wrong activation code");
        pendings.remove(p(q, "active_token"));
        if (byLogin(pd.phone()) != null) return error("This phone number is already registered");
        return registered(add(pd.phone(), "", pd.phone(), pd.password(), ""), p(q, "device_id"));
    }

    private JSONObject verifyOtp(Map<String, String> q) {
        Otp o = otps.get(p(q, "otp_token"));
        if (o == null) return fail("This OTP has expired, please sign in again");
        if (!o.otp().equals(p(q, "otp").trim())) return fail("Wrong OTP");
        otps.remove(p(q, "otp_token"));
        return tokens(o.account(), p(q, "device_id"), "status", "success");
    }

    private JSONObject lostPassword(Map<String, String> q) {
        String account = p(q, "account").trim();
        Account a = account.isEmpty() ? null : byLogin(account);
        if (a == null) return fail("No account with that email or phone");
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append(chars.charAt(random.nextInt(chars.length())));
        a.password = pw.toString();
        text(a.contact(), "Your new password: " + a.password);
        return obj("status", "success", "message", "A new password was sent to " + a.contact());
    }

    private JSONObject paymentItems(Map<String, String> q) {
        JSONArray items = new JSONArray();
        for (Item i : "1".equals(p(q, "month_card")) ? MONTH_CARD_ITEMS : ITEMS)
            items.put(obj("product_id", i.productId(), "name", i.name(), "price", i.price()));
        return obj("status", "success", "items", items);
    }

    private JSONObject iapVerify(Map<String, String> q) {
        String payload = p(q, "developer_payload");
        JSONObject data;
        try {
            data = new JSONObject(p(q, "purchase_data"));
        } catch (JSONException e) {
            return fail("The purchase data cannot be read");
        }
        String[] parts = payload.split("\\|", -1); // user|area|role|product
        if (parts.length != 4) return fail("The purchase does not name a user, server, character and item");
        if (!payload.equals(data.optString("developerPayload"))) return fail("The purchase does not match this order");
        Account user = accounts.get(parts[0]);
        if (user == null) return fail("Unknown user");
        String product = data.optString("productId");
        if (!product.equals(parts[3]) || item(product) == null) return fail("Unknown item");
        if (data.optInt("purchaseState", 0) != 0) return fail("The purchase is not complete");
        String token = data.optString("purchaseToken");
        if (token.isEmpty()) return fail("The purchase has no token");
        if (!creditedPurchases.add(token)) return fail("This purchase was already credited");
        notifications.merge(user.id, 1, Integer::sum);
        String orderId = String.format("ORD%06d-%s", nextOrder++, uuid().substring(0, 8).toUpperCase(Locale.ROOT));
        return obj("status", "success", "order_id", orderId);
    }

    // ---- helpers

    /** Registration reply: done with tokens, or confirm_otp by the OTP rule. */
    private JSONObject registered(Account a, String device) {
        notifications.merge(a.id, 1, Integer::sum); // welcome
        if (needsOtp(a)) return put(confirmOtp(a), "error_code", 0);
        return tokens(a, device, "error_code", 0, "status", "done");
    }

    private JSONObject confirmOtp(Account a) {
        String otpToken = uuid(), otp = digits();
        otps.put(otpToken, new Otp(a, otp));
        text(a.contact(), otp);
        return obj("status", "confirm_otp", "otp_token", otpToken,
                "message", "Enter the OTP sent to " + a.contact() + ", or text the syntax to " + SHORT_CODE,
                "syntax", "SGT OTP " + a.username, "phone_number", SHORT_CODE);
    }

    /** New access and vietid tokens for the account, after the given leading pairs. */
    private JSONObject tokens(Account a, String device, Object... head) {
        String access = uuid(), viet = uuid();
        accessTokens.put(access, new Issued(a, device));
        vietTokens.put(viet, a);
        return put(obj(head), "access_token", access, "vietid_token", viet);
    }

    private static boolean needsOtp(Account a) {
        return key(a.username).startsWith("otp") || a.phone.startsWith("000");
    }

    private Account add(String username, String email, String phone, String password, String big4Key) {
        Account a = new Account(String.valueOf(nextId++), username, email, phone, password, big4Key);
        accounts.put(a.id, a);
        if (!big4Key.isEmpty()) notifications.merge(a.id, 1, Integer::sum); // welcome
        return a;
    }

    private Account byLogin(String login) {
        String k = key(login);
        for (Account a : accounts.values())
            if (a.big4Key.isEmpty() && key(a.username).equals(k)) return a;
        return null;
    }

    /** The account an access or vietid token of ours was issued to, or null. */
    private Account ownerOf(String token) {
        Issued who = accessTokens.get(token);
        return who != null ? who.account() : vietTokens.get(token);
    }

    private Account byBig4(String big4Key) {
        for (Account a : accounts.values()) if (a.big4Key.equals(big4Key)) return a;
        return null;
    }

    private static Item item(String productId) {
        for (Item[] list : new Item[][] {ITEMS, MONTH_CARD_ITEMS})
            for (Item i : list) if (i.productId().equals(productId)) return i;
        return null;
    }

    /** The message of the first invalid field, or null. */
    private static String validate(Field[] fields, Map<String, String> q) {
        for (Field f : fields) {
            String v = p(q, f.name()).trim();
            if (v.isEmpty()) return f.label() + " is required";
            if (!v.matches(f.pattern())) return f.message();
        }
        return null;
    }

    private static JSONArray fields(Field[] fields) {
        JSONArray list = new JSONArray();
        for (Field f : fields)
            list.put(obj("name", f.name(), "label", f.label(), "type", f.type(), "required", 1,
                    "pattern", f.pattern(), "message", f.message()));
        return list;
    }

    /** "Sends" a text: logs it and keeps it for lastSms. */
    private void text(String to, String text) {
        System.out.println((to.contains("@") ? "Mail to " : "SMS to ") + to + ": " + text);
        texts.put(key(to), text);
    }

    private JSONObject log(String event) {
        events.add(event);
        return obj("status", "success");
    }

    private static JSONObject fail(String message) {
        return obj("status", "fail", "message", message);
    }

    private static JSONObject error(String message) {
        return obj("error_code", 1, "message", message);
    }

    private static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    private static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String p(Map<String, String> q, String name) {
        return q.getOrDefault(name, "");
    }

    private static String key(String contact) {
        return contact == null ? "" : contact.trim().toLowerCase(Locale.ROOT);
    }

    private String uuid() {
        return UUID.randomUUID().toString();
    }

    private String digits() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 4; i++) b.append(String.format("%02x", d[i]));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameters; '+' and %20 both decode to a space; a repeated name keeps its last value. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("[&?]")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(name, value); // a stray '%': keep it as typed
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
