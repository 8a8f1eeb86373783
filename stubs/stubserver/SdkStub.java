/* Stand-in for the mobile SDK's servers (init, events, anti-addiction, push receipts): part of StubServer. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

final class SdkStub {
    private SdkStub() {
    }

    static void register(HttpServer http) {
    }
}
