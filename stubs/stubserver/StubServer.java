/*
 * Stand-in for the project's servers, for runs and tests on this machine only: one small program on
 * 127.0.0.1 holding the SDK's servers and the account server (HTTP, one server, routed by path) and
 * the voice help server and voice server (TCP). Everything is kept in memory and every answer is
 * computed from the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StubServer {
    public static final String HOST = "127.0.0.1";

    private static StubServer running;

    private final HttpServer http;
    private final VoiceStub voice;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
        SdkStub.register(http);
        PassportStub.register(http);
        SdkEventStub.register(http);
        http.start();
        voice = VoiceStub.start();
    }

    /** Starts the servers once for this process and returns them. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub servers did not start", e);
            }
        }
        return running;
    }

    /** Base URL of the HTTP servers, e.g. http://127.0.0.1:40123 */
    public String httpBase() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    public VoiceStub voice() {
        return voice;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println("http " + s.httpBase() + " voice help " + HOST + ":" + s.voice().helpPort());
        Thread.currentThread().join();
    }
}
