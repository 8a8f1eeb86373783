/* Stand-in for the voice help server and the voice server (TCP): part of StubServer. */
package stubserver;

import java.io.IOException;

public final class VoiceStub {
    private VoiceStub() {
    }

    static VoiceStub start() throws IOException {
        return new VoiceStub();
    }

    public int helpPort() {
        return 0;
    }
}
