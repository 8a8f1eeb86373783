/* Stand-in for the mobile SDK's event server (data collection events) and push-receipt server: part of StubServer. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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
        Map<String, String> form = SdkStub.form(ex);
        for (String name : required) {
            if (form.getOrDefault(name, "").isEmpty()) {
                SdkStub.reply(ex, "{\"code\":1,\"msg\":\"missing " + name + "\"}");
                return;
            }
        }
        String path = ex.getHttpContext().getPath();
        form.put("path", path);
        int count = 0;
        synchronized (received) {
            received.add(form);
            for (Map<String, String> r : received) {
                count += path.equals(r.get("path")) ? 1 : 0;
            }
        }
        SdkStub.reply(ex, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"count\":" + count + "}}");
    }
}
