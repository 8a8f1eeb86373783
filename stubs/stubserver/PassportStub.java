/* Stand-in for the login channel's account (passport) server: part of StubServer. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

final class PassportStub {
    private PassportStub() {
    }

    static void register(HttpServer http) {
    }
}
