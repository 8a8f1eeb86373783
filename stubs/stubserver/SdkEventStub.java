/* Stand-in for the mobile SDK's event server (data collection events) and push-receipt server: part of StubServer. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SdkEventStub {
    /** Every request taken, in order: its form fields and "path"; runs and tests read it. */
    public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private SdkEventStub() {
    }

    static void register(HttpServer http) {
        http.createContext("/gadc/event", ex -> answer(ex, "game_id", "event_type"));
        http.createContext("/push/recv", ex -> answer(ex, "msg_id", "action_type"));
    }

    /**
     * Keeps the form and answers code 0 with the number of requests the path has taken, or code 1
     * naming the first required field that is missing.
     */
    private static void answer(HttpExchange ex, String... required) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = ex.getHttpContext().getPath();
        String json = null;
        for (String name : required) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                json = "{\"code\":1,\"msg\":\"missing " + name + "\"}";
                break;
            }
        }
        if (json == null) {
            form.put("path", path);
            received.add(form);
            int count = 0;
            synchronized (received) {
                for (Map<String, String> r : received) {
                    count += path.equals(r.get("path")) ? 1 : 0;
                }
            }
            json = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"count\":" + count + "}}";
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
