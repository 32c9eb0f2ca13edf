/*
 * Stand-in for the SDK's account, sign-in and billing server: an HTTP server on a loopback port that answers every
 * NameSpace URL from in-memory state (accounts, tokens, registrations, OTPs, notifications, purchases, events).
 * Texts it would send are printed ("SMS to <phone>: <text>" / "Mail to <email>: <text>") and kept for lastSms.
 *
 * OTP rule: an account whose email or phone starts with "otp" (a phone: "000") confirms by OTP. Its login with the
 * right password and its registration (register_mail, or verify_code for a phone) answer status confirm_otp with an
 * otp_token, a message, syntax "SGT OTP <username>" and the short code as phone_number, and a 6-digit OTP is sent
 * to it; verify_otp with that otp and otp_token answers success with the tokens.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.security.*;
import java.util.*;

public final class AccountServer {

    static final String SHORT_CODE = "8088";
    private static final Set<String> PRODUCTS = new HashSet<>();
    private static final JSONObject PASSWORD =
            field("password", "Password", "password", "^.{6,}$", "The password needs at least 6 characters");
    private static final JSONArray MAIL_FIELDS = new JSONArray(List.of(field("email", "Email", "email",
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", "Enter a valid email address"), PASSWORD));
    private static final JSONArray PHONE_FIELDS = new JSONArray(List.of(field("phone", "Phone number", "phone",
            "^[0-9]{9,11}$", "The phone number has 9 to 11 digits"), PASSWORD));
    private static final JSONArray ITEMS = items("gems60", "60 gems", 22000, "gems300", "300 gems", 109000,
            "gems980", "980 gems", 329000);
    private static final JSONArray MONTH_CARD_ITEMS = items("monthcard", "Month card (30 days)", 109000,
            "monthcard90", "Month card (90 days)", 299000);

    /** username: email or phone, or a made-up name for a token login (big4Key "type:token"). */
    private record Account(String id, String username, String email, String phone, String big4Key) {
        String contact() {
            return email.isEmpty() ? phone : email;
        }
    }

    private record Issued(Account account, String device) {}
    private record Pending(String phone, String password, String code) {}
    private record Otp(Account account, String otp) {}

    /** The last server's port: a new one takes it again if free (NameSpace reads the URL once). */
    private static int lastPort;

    private final HttpServer server = bind(lastPort);
    private final SecureRandom random = new SecureRandom();
    private volatile boolean available = true;
    private JSONObject update = obj("status", "0", "force", "0");
    private boolean showWarningInGame;
    private Map<String, String> params; // the current request's (under the lock)
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Issued> accessTokens = new LinkedHashMap<>(); // in issue order
    private final Map<String, Account> vietTokens = new HashMap<>();
    private final Map<String, Pending> pendings = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private final Map<String, Integer> notifications = new HashMap<>(); // unread count by user id
    private final Set<String> creditedPurchases = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private int nextId = 100001, nextOrder = 1;

    private AccountServer() {}

    /** Also sets System property "sdk.server.url" to its base URL. */
    public static synchronized AccountServer start() {
        AccountServer s = new AccountServer();
        s.server.setExecutor(r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            t.start();
        });
        s.server.createContext("/", s::handle);
        s.server.start();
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

    /** app_info's update: status "1" offers one, force "1" makes it mandatory. */
    public synchronized void setUpdate(String status, String force) {
        update = obj("status", status, "force", force);
    }

    public synchronized void setShowWarningInGame(boolean show) {
        showWarningInGame = show;
    }

    /** The last text "sent" to a phone or email, or null; codes and OTPs are 6 bare digits. */
    public synchronized String lastSms(String to) {
        return texts.get(key(to));
    }

    /** The logged events, e.g. "log_state login user=100001". */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!available) {
                send(ex, 503, "unavailable");
            } else if (path.equals("/static/icon.png")) {
                try (InputStream in = AccountServer.class.getResourceAsStream("/standin/icon.png")) {
                    send(ex, in == null ? 404 : 200, in == null ? "no icon" : in.readAllBytes());
                }
            } else {
                Object reply;
                synchronized (this) {
                    params = query(ex.getRequestURI().getRawQuery());
                    reply = reply(path);
                }
                send(ex, reply == null ? 404 : 200, reply == null ? "not found" : reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Object reply(String path) {
        String user = p("user_id"), device = p("device_id");
        Issued who = accessTokens.get(p("access_token"));
        Account me = who == null ? null : who.account();
        return switch (path) {
            case "/api/app_info" -> appInfo(device);
            case "/api/login" -> login(p("type"), p("token"));
            case "/api/user_info" -> me == null ? fail("Your session has expired, please sign in again") : obj("status",
                    "success", "user_info", obj("id", me.id, "username", me.username, "email", me.email));
            case "/api/register_mail" -> registerMail(p("email").trim().toLowerCase(Locale.ROOT));
            case "/api/register_phone" -> registerPhone(p("phone").trim());
            case "/api/verify_code" -> verifyCode(pendings.get(p("active_token")));
            case "/api/verify_otp" -> verifyOtp(otps.get(p("otp_token")));
            case "/api/lost_password" -> lostPassword(p("account").trim());
            case "/api/payment_items" -> obj("status", "success", "items",
                    "1".equals(p("month_card")) ? MONTH_CARD_ITEMS : ITEMS);
            case "/api/iap_verify" -> iapVerify(p("developer_payload"));
            case "/public/getNotifications" -> obj("result", obj("total", notifications.getOrDefault(user, 0)));
            case "/api/log_user" -> log("log_user user=" + user + " area=" + p("area_id") + " role=" + p("role_id")
                    + " name=" + p("role_name") + " level=" + p("role_level"));
            case "/api/log_state" -> log("log_state " + p("state") + " user=" + user);
            case "/api/log_device" -> log("log_device reg_id=" + p("reg_id") + " device=" + device + " user=" + user);
            case "/api/send_log" -> log("send_log user=" + user + " device=" + device);
            case "/web/policy" -> page("Terms of use", "<p>By playing you accept these terms.</p>"
                    + "<p>1. Keep your password to yourself; you answer for what is done with your account.</p>"
                    + "<p>2. Purchases are credited to the account, server and character named at purchase.</p>"
                    + "<p>3. Play in moderation: more than 180 minutes a day harms your health.</p>");
            case "/web/login" ->
                    page("Sign in", "<p>Sign in with your email or phone in the game's sign-in dialog.</p>");
            case "/mysoha" -> page("My account", me == null ? "<p>You are not signed in.</p>"
                    : "<p>Signed in as " + me.username + " (id " + me.id + ").</p>"); // names need no escaping
            default -> null;
        };
    }

    private JSONObject appInfo(String device) {
        Map<Account, String> onDevice = new LinkedHashMap<>(); // each account's latest token, latest last
        accessTokens.forEach((token, issued) -> {
            if (issued.device().equals(device) && issued.account().big4Key.isEmpty()) {
                onDevice.remove(issued.account());
                onDevice.put(issued.account(), token);
            }
        });
        JSONArray list = new JSONArray();
        onDevice.forEach((a, token) -> list.put(obj("email", a.username, "access_token", token)));
        String icon = baseUrl() + "/static/icon.png";
        return obj("update", update, "image_age", icon,
                "warning_time_message", "Playing more than 180 minutes a day harms your health.",
                "show_warning_ingame", showWarningInGame ? "1" : "0", "icon_game", icon, "vietid_accounts", list,
                "login_big4", new JSONArray(List.of("zenlevan", "facebook")),
                "reg_email_fields", MAIL_FIELDS, "reg_mobile_fields", PHONE_FIELDS);
    }

    private JSONObject login(String type, String token) {
        if (!type.isEmpty()) {
            if (!type.matches("[267]")) return fail("Unsupported sign-in type");
            if (token.isEmpty()) return fail("The sign-in token is missing, try again");
            Issued who = accessTokens.get(token); // an app (6, 7) may pass on a token of ours
            Account a = type.equals("2") ? null : who != null ? who.account() : vietTokens.get(token);
            for (Account b : accounts.values()) if (a == null && b.big4Key.equals(type + ":" + token)) a = b;
            if (a == null) a = add((type.equals("2") ? "fb_" : "app" + type + "_") + hash(token), "", "", "",
                    type + ":" + token);
            return tokens(a, "status", "success");
        }
        if (p("username").isEmpty() || p("password").isEmpty()) {
            return fail("Enter your email or phone and your password");
        }
        Account a = byLogin(p("username"));
        if (a == null) return fail("No account with that email or phone");
        if (!passwords.get(a.id).equals(p("password"))) return fail("Wrong password");
        return needsOtp(a) ? confirmOtp(a) : tokens(a, "status", "success");
    }

    private JSONObject registerMail(String email) {
        String invalid = invalid(MAIL_FIELDS);
        if (invalid != null) return error(invalid);
        if (byLogin(email) != null) return error("This email is already registered");
        return registered(add(email, email, "", p("password"), ""));
    }

    private JSONObject registerPhone(String phone) {
        String invalid = invalid(PHONE_FIELDS), activeToken = uuid(), code = digits();
        if (invalid != null) return error(invalid);
        if (byLogin(phone) != null) return error("This phone number is already registered");
        pendings.values().removeIf(pd -> pd.phone().equals(phone)); // a repeat sends a new code
        pendings.put(activeToken, new Pending(phone, p("password"), code));
        text(phone, code);
        return obj("error_code", 0, "active_token", activeToken, "message", "An activation code was sent to " + phone);
    }

    private JSONObject verifyCode(Pending pd) {
        if (pd == null) return error("This registration has expired, please register again");
        if (!pd.code().equals(p("code").trim())) return error("Wrong activation code");
        pendings.remove(p("active_token"));
        if (byLogin(pd.phone()) != null) return error("This phone number is already registered");
        return registered(add(pd.phone(), "", pd.phone(), pd.password(), ""));
    }

    private JSONObject verifyOtp(Otp o) {
        if (o == null) return fail("This OTP has expired, please sign in again");
        if (!o.otp().equals(p("otp").trim())) return fail("Wrong OTP");
        otps.remove(p("otp_token"));
        return tokens(o.account(), "status", "success");
    }

    private JSONObject lostPassword(String account) {
        Account a = account.isEmpty() ? null : byLogin(account);
        if (a == null) return fail("No account with that email or phone");
        StringBuilder pw = new StringBuilder();
        while (pw.length() < 8) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        passwords.put(a.id, pw.toString());
        text(a.contact(), "Your new password: " + pw);
        return obj("status", "success", "message", "A new password was sent to " + a.contact());
    }

    private JSONObject iapVerify(String payload) {
        JSONObject data;
        try {
            data = new JSONObject(p("purchase_data"));
        } catch (JSONException e) {
            return fail("The purchase data cannot be read");
        }
        String[] parts = payload.split("\\|", -1); // user|area|role|product
        if (parts.length != 4) return fail("The purchase does not name a user, server, character and item");
        if (!payload.equals(data.optString("developerPayload"))) return fail("The purchase does not match this order");
        Account user = accounts.get(parts[0]);
        if (user == null) return fail("Unknown user");
        String product = data.optString("productId"), token = data.optString("purchaseToken");
        if (!product.equals(parts[3]) || !PRODUCTS.contains(product)) return fail("Unknown item");
        if (data.optInt("purchaseState", 0) != 0) return fail("The purchase is not complete");
        if (token.isEmpty()) return fail("The purchase has no token");
        if (!creditedPurchases.add(token)) return fail("This purchase was already credited");
        notify(user);
        String orderId = String.format("ORD%06d-%s", nextOrder++, uuid().substring(0, 8).toUpperCase(Locale.ROOT));
        return obj("status", "success", "order_id", orderId);
    }

    private JSONObject registered(Account a) {
        notify(a);
        return needsOtp(a) ? put(confirmOtp(a), "error_code", 0) : tokens(a, "error_code", 0, "status", "done");
    }

    private JSONObject confirmOtp(Account a) {
        String otpToken = uuid(), otp = digits();
        otps.put(otpToken, new Otp(a, otp));
        text(a.contact(), otp);
        return obj("status", "confirm_otp", "otp_token", otpToken,
                "message", "Enter the OTP sent to " + a.contact() + ", or text the syntax to " + SHORT_CODE,
                "syntax", "SGT OTP " + a.username, "phone_number", SHORT_CODE);
    }

    private JSONObject tokens(Account a, Object... head) {
        String access = uuid(), viet = uuid();
        accessTokens.put(access, new Issued(a, p("device_id")));
        vietTokens.put(viet, a);
        return put(obj(head), "access_token", access, "vietid_token", viet);
    }

    private static boolean needsOtp(Account a) {
        return key(a.username).startsWith("otp") || a.phone.startsWith("000");
    }

    private Account add(String username, String email, String phone, String password, String big4Key) {
        Account a = new Account(String.valueOf(nextId++), username, email, phone, big4Key);
        accounts.put(a.id, a);
        passwords.put(a.id, password);
        if (!big4Key.isEmpty()) notify(a);
        return a;
    }

    private void notify(Account a) {
        notifications.merge(a.id, 1, Integer::sum);
    }

    private Account byLogin(String login) {
        for (Account a : accounts.values()) if (a.big4Key.isEmpty() && key(a.username).equals(key(login))) return a;
        return null;
    }

    private String invalid(JSONArray fields) {
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.optJSONObject(i);
            String v = p(f.optString("name")).trim();
            if (v.isEmpty()) return f.optString("label") + " is required";
            if (!v.matches(f.optString("pattern"))) return f.optString("message");
        }
        return null;
    }

    private static JSONObject field(String name, String label, String type, String pattern, String message) {
        return obj("name", name, "label", label, "type", type, "required", 1, "pattern", pattern, "message", message);
    }

    private static JSONArray items(Object... triples) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < triples.length; i += 3) {
            String id = "vn.zenlevan.sg66ar." + triples[i];
            PRODUCTS.add(id);
            list.put(obj("product_id", id, "name", triples[i + 1], "price", triples[i + 2]));
        }
        return list;
    }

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

    private static JSONObject obj(Object... pairs) {
        return put(new JSONObject(), pairs);
    }

    private static JSONObject put(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private String p(String name) {
        return params.getOrDefault(name, "");
    }

    private static String key(String contact) {
        return contact == null ? "" : contact.trim().toLowerCase(Locale.ROOT);
    }

    private static String uuid() {
        return UUID.randomUUID().toString();
    }

    private String digits() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private static String hash(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8)), 0, 4);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** '+' and %20 both decode to a space; a repeated name keeps its last value. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : (raw == null ? "" : raw).split("[&?]")) {
            String[] nv = pair.split("=", 2);
            String value = nv.length > 1 ? nv[1] : "";
            if (!pair.isEmpty()) q.put(URLDecoder.decode(nv[0], UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return q;
    }

    private static HttpServer bind(int port) {
        try {
            return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            if (port == 0) throw new UncheckedIOException(e);
            return bind(0);
        }
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] b = body instanceof byte[] bytes ? bytes : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png"
                : body instanceof JSONObject ? "application/json; charset=utf-8"
                : status == 200 ? "text/html; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
