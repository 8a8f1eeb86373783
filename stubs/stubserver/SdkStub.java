/* Stand-in for the mobile SDK's servers (init, events, anti-addiction, push receipts): part of StubServer. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class SdkStub {
    /** Minutes of play each openid has reported through anti-addiction "active". */
    private static final Map<String, Integer> PLAYED = new ConcurrentHashMap<>();

    private SdkStub() {
    }

    static void register(HttpServer http) {
        http.createContext("/sdk/init", ex -> reply(ex, init(form(ex), "http://" + ex.getRequestHeaders().getFirst("Host"))));
        http.createContext("/certification/active", ex -> reply(ex, active(form(ex))));
    }

    /**
     * A game id of digits gets its config (the forum on this server, push keys made from the game
     * id); anything else is refused.
     */
    private static String init(Map<String, String> p, String base) {
        String gameId = p.getOrDefault("game_id", "");
        if (!gameId.matches("\\d+")) {
            return "{\"code\":1002,\"msg\":\"unknown game_id\"}";
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"game_id\":\"" + gameId + "\",\"config\":{"
                + "\"permission.switch\":\"1\",\"gadc.is_gp\":\"0\",\"qq_group_key\":\"" + md5("qq" + gameId)
                + "\",\"login_button_list\":\"2|0|1|3|4\",\"GAVisitorButton\":\"2|3|4\",\"forum_url\":\"" + base + "/forum"
                + "\",\"xg_mi_appid\":\"mi" + gameId + "\",\"xg_mi_appkey\":\"" + md5("mi" + gameId)
                + "\",\"xg_mz_appid\":\"mz" + gameId + "\",\"xg_mz_appkey\":\"" + md5("mz" + gameId)
                + "\",\"xg_oppo_appid\":\"oppo" + gameId + "\",\"xg_oppo_appkey\":\"" + md5("oppo" + gameId) + "\"}}}";
    }

    /**
     * Checks the sign (MD5 of the other values in key order, written twice), then adds the
     * report's minutes to the openid: adults (account_type 0 or none) need no more reports (stop);
     * guests (2) may play 60 minutes and then must give their real name (reject 4); others 90
     * minutes and then are out of time (reject 6).
     */
    private static String active(Map<String, String> p) {
        String sign = p.remove("sign");
        StringBuilder values = new StringBuilder();
        for (String v : new TreeMap<>(p).values()) {
            values.append(v);
        }
        if (!md5(values.toString() + values).equals(sign)) {
            return "{\"code\":1001,\"msg\":\"sign error\"}";
        }
        if (!p.getOrDefault("game_id", "").matches("\\d+")) {
            return "{\"code\":1002,\"msg\":\"unknown game_id\"}";
        }
        String type = p.getOrDefault("account_type", "0");
        if ("0".equals(type)) {
            return "{\"code\":0,\"data\":{\"stop\":1}}";
        }
        int played = PLAYED.merge(p.get("openid"), Integer.parseInt(p.getOrDefault("timespan", "0")), Integer::sum);
        boolean guest = "2".equals(type);
        int reject = played < (guest ? 60 : 90) ? 0 : guest ? 4 : 6;
        return "{\"code\":0,\"data\":{\"stop\":0,\"reject\":" + reject + ",\"played\":" + played + "}}";
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new TreeMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
