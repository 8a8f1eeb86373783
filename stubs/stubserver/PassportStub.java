/* Stand-in for the login channel's account (passport) server: part of StubServer. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts in memory. Every answer is {"code", "detail", "data", "auth"}: 0 success, 401 unknown
 * auth code, 403 refused, 404 no such account, 412 account locked (three refused passwords), 428
 * captcha required (after a refused password on the account page, which alone sends no nationcode;
 * a second new guest on one device; or a phone's sixth query). An SMS code is kept as the phone's
 * last message (sms_outbox) and logs that phone in. The game login (convert) carries the
 * anti-addiction block: no reports once a real name is given (realname with an idcard), else a
 * report every 30 minutes, after the real-name request (reject 2) for all but guests.
 */
final class PassportStub {
    private static final List<JSONObject> ACCOUNTS = new ArrayList<>();
    private static final Map<String, JSONObject> AUTHS = new HashMap<>();
    private static final Map<String, String> SMS = new HashMap<>();
    private static final Map<String, String> CAPTCHAS = new HashMap<>();
    private static final Map<String, Integer> QUERIES = new HashMap<>();
    private static final Random RANDOM = new Random();

    private PassportStub() {
    }

    static void register(HttpServer http) {
        http.createContext("/passport/", ex -> {
            String answer;
            synchronized (ACCOUNTS) {
                try {
                    answer = answer(ex.getRequestURI().getPath().substring("/passport/".length()), form(ex));
                } catch (Exception e) {
                    answer = fail(400, String.valueOf(e));
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static String answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "captcha": {
                String key = "c" + RANDOM.nextInt(1 << 30);
                CAPTCHAS.put(key, String.valueOf(1000 + RANDOM.nextInt(9000)));
                // The "image" field carries the captcha's digits as plain text in this stub, where
                // a captcha service would send a picture of them.
                return ok(new JSONObject().put("key", key).put("image", CAPTCHAS.get(key)), null);
            }
            case "register": {
                if (find("account", p.get("account")) != null) {
                    return fail(403, "account exists");
                }
                return login(create(1, p.get("account"), null, null).put("password", p.get("password")));
            }
            case "guest": {
                JSONObject guest = find("account", p.get("visitor"));
                if (guest == null || guest.getInt("type") != 0) {
                    if (find("device", p.get("device")) != null && !captchaPassed(p)) {
                        return fail(428, "captcha required");
                    }
                    guest = create(0, "guest" + (ACCOUNTS.size() + 1), null, null).put("device", p.get("device"));
                }
                return login(guest);
            }
            case "query": {
                String mobile = p.get("mobile");
                JSONArray list = new JSONArray();
                for (JSONObject a : ACCOUNTS) {
                    if (mobile.equals(a.optString("mobile"))) {
                        if (a.optInt("strikes") >= 3) {
                            return fail(412, "account locked, please contact customer support");
                        }
                        list.put(pub(a));
                    }
                }
                if (QUERIES.merge(mobile, 1, Integer::sum) > 5 && !captchaPassed(p)) {
                    return fail(428, "captcha required");
                }
                return ok(new JSONObject().put("accounts", list), null);
            }
            case "sms": {
                SMS.put(p.get("mobile"), String.format("%06d", RANDOM.nextInt(1000000)));
                return ok(new JSONObject().put("lock_time", 60), null);
            }
            case "sms_outbox":
                return ok(new JSONObject().put("code", SMS.get(p.get("mobile"))), null);
            case "mobile": {
                String mobile = p.get("mobile");
                if (p.get("code") == null || !p.get("code").equals(SMS.get(mobile))) {
                    return fail(403, "wrong SMS code");
                }
                SMS.remove(mobile);
                JSONObject account = find("mobile", mobile);
                return login(account != null ? account : create(2, mobile, mobile, p.get("nationcode")));
            }
            case "login": {
                JSONObject account = find("account", p.get("account"));
                if (account == null) {
                    account = find("mobile", p.get("account"));
                }
                if (account == null || !account.has("password")) {
                    return fail(404, "no such account");
                }
                int strikes = account.optInt("strikes");
                if (strikes >= 3) {
                    return fail(412, "account locked, please contact customer support");
                }
                if (strikes > 0 && p.get("nationcode") == null && !captchaPassed(p)) {
                    return fail(428, "captcha required");
                }
                if (!account.getString("password").equals(p.get("password"))) {
                    account.put("strikes", strikes + 1);
                    return fail(403, "wrong password");
                }
                account.put("strikes", 0);
                return login(account);
            }
            case "setpwd": {
                JSONObject account = AUTHS.get(p.get("auth"));
                if (account == null || !account.getString("uid").equals(p.get("uid")) || !account.getString("stk").equals(p.get("stk"))) {
                    return fail(401, "login expired");
                }
                account.put("password", p.get("password"));
                return ok(new JSONObject(), p.get("auth"));
            }
            case "auth": {
                JSONObject account = AUTHS.get(p.get("auth"));
                if (account == null) {
                    return fail(401, "login expired, please log in again");
                }
                return account.optInt("strikes") >= 3 ? fail(412, "account locked, please contact customer support") : login(account);
            }
            case "third": {
                JSONObject data = new JSONObject(p.get("data"));
                String platform = data.getString("platform");
                String openid = data.getString("openid");
                if (!openid.startsWith(platform + "_") || !sha256(platform + ":" + openid.substring(platform.length() + 1)).equals(data.getString("token"))) {
                    return fail(403, "sign-in token refused");
                }
                JSONObject account = find("account", openid);
                return login(account != null ? account : create(Integer.parseInt(p.get("type")), openid, null, null));
            }
            case "convert": {
                JSONObject account = AUTHS.get(p.get("auth"));
                if (account == null) {
                    return fail(401, "login expired");
                }
                String accid = account.getString("uid");
                boolean guest = account.getInt("type") == 0, named = account.has("realname");
                JSONObject entity = new JSONObject().put("openid", "1-" + accid).put("account_type", named ? 0 : guest ? 2 : 1);
                JSONObject realname = new JSONObject().put("reject", named || guest ? 0 : 2).put("intval", named ? 0 : 30).put("duration", named ? 0 : guest ? 60 : 90);
                return ok(new JSONObject().put("accid", accid).put("sign", sha256(accid + p.get("game_id") + p.get("auth"))).put("entity", entity).put("realname", realname), null);
            }
            case "realname": {
                JSONObject account = AUTHS.get(p.get("auth"));
                if (account == null) {
                    return fail(401, "login expired");
                }
                if (p.get("idcard") != null) {
                    account.put("realname", 1);
                }
                return ok(new JSONObject().put("accid", account.getString("uid")).put("realname", account.has("realname") ? 1 : 0), null);
            }
            default:
                return fail(404, "no such api " + path);
        }
    }

    private static JSONObject create(int type, String account, String mobile, String nationCode) throws Exception {
        JSONObject a = new JSONObject().put("uid", String.valueOf(100000 + ACCOUNTS.size())).put("account", account)
                .put("view_name", account).put("type", type).put("stk", "stk" + RANDOM.nextInt(1 << 30));
        if (mobile != null) {
            a.put("mobile", mobile).put("nationcode", nationCode);
        }
        ACCOUNTS.add(a);
        return a;
    }

    private static JSONObject find(String key, String value) {
        for (JSONObject a : ACCOUNTS) {
            if (value != null && value.equals(a.optString(key, null))) {
                return a;
            }
        }
        return null;
    }

    /** A new auth code for the account. */
    private static String login(JSONObject account) throws Exception {
        String auth = "auth" + RANDOM.nextInt(1 << 30);
        AUTHS.put(auth, account);
        return ok(new JSONObject().put("account", pub(account)), auth);
    }

    /** The account as clients see it: without its password and counters. */
    private static JSONObject pub(JSONObject a) throws Exception {
        JSONObject copy = new JSONObject(a.toString());
        copy.remove("password");
        copy.remove("strikes");
        copy.remove("device");
        return copy;
    }

    private static boolean captchaPassed(Map<String, String> p) {
        String key = p.get("captcha_key");
        return key != null && p.get("captcha_code") != null && p.get("captcha_code").equals(CAPTCHAS.remove(key));
    }

    private static String ok(JSONObject data, String auth) throws Exception {
        JSONObject body = new JSONObject().put("code", 0).put("data", data);
        if (auth != null) {
            body.put("auth", auth);
        }
        return body.toString();
    }

    private static String fail(int code, String detail) {
        try {
            return new JSONObject().put("code", code).put("detail", detail).toString();
        } catch (Exception e) {
            return "{\"code\":" + code + "}";
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
