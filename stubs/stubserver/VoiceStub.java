/*
 * Stand-in for the voice help server and the voice server (TCP): part of StubServer. Messages as
 * the client's ReqVoiceMessage and RtnVoiceMessage lay them out: size head (int, bytes after it),
 * command 252 and code (shorts), fields; little-endian. The help server answers code 3 with the
 * voice server's address (code 4). The voice server checks the version (11, answers 12: result,
 * its version), logs in (5 with server type, game, zone, user; answers 6), then takes uploads in
 * chunks (7: flag, length, data; bit 1 first, bit 2 last; answers 8 with a new id) and downloads
 * by id (9; answers fragments of code 10: result, id, flag, size, data; result 0 for an unknown
 * id). It refuses a version below its minimum, a login without game or user id and, when told to,
 * uploads (answer 8 with result 0). Voices are kept in memory.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class VoiceStub {
    private static final int CMD = 252;
    private static final int CHUNK = 8192;

    private final ServerSocket help;
    private final ServerSocket voice;
    private final Map<Long, byte[]> voices = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    private volatile int minVersion = 20140403;
    private volatile boolean silent;
    private volatile boolean refuseUploads;

    private VoiceStub() throws IOException {
        InetAddress host = InetAddress.getByName(StubServer.HOST);
        help = new ServerSocket(0, 50, host);
        voice = new ServerSocket(0, 50, host);
    }

    static VoiceStub start() throws IOException {
        VoiceStub stub = new VoiceStub();
        stub.accept(stub.help, true);
        stub.accept(stub.voice, false);
        return stub;
    }

    public int helpPort() {
        return help.getLocalPort();
    }

    /** The lowest client version the voice server accepts. */
    public void setMinVersion(int version) {
        minVersion = version;
    }

    /** When silent, the voice server leaves uploads and downloads unanswered (time-out, cancel). */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** When set, the voice server answers each finished upload with a refusal. */
    public void setRefuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    private void accept(ServerSocket server, boolean isHelp) {
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s, isHelp));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "voice-stub");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, boolean isHelp) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            boolean loggedIn = false;
            ByteArrayOutputStream upload = new ByteArrayOutputStream();
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] body = new byte[le(head).getInt()];
                in.readFully(body);
                ByteBuffer req = le(body);
                if (req.getShort() != CMD) {
                    return;
                }
                int code = req.getShort();
                if (isHelp && code == 3) {
                    byte[] ip = StubServer.HOST.getBytes(StandardCharsets.UTF_8);
                    send(out, msg(4, 7 + ip.length).put((byte) 1).putInt(voice.getLocalPort())
                            .putShort((short) ip.length).put(ip));
                } else if (!isHelp && code == 11) {
                    boolean ok = req.getInt() >= minVersion;
                    send(out, msg(12, 8).putInt(ok ? 1 : 0).putInt(minVersion));
                    if (!ok) {
                        return;
                    }
                } else if (!isHelp && code == 5) {
                    int type = req.getInt(), game = req.getInt(), zone = req.getInt(), user = req.getInt();
                    loggedIn = (type == 1 || type == 2) && game > 0 && zone >= 0 && user > 0;
                    send(out, msg(6, 4).putInt(loggedIn ? 1 : 0));
                    if (!loggedIn) {
                        return;
                    }
                } else if (loggedIn && code == 7) {
                    int flag = req.get();
                    byte[] data = new byte[req.getInt()];
                    req.get(data);
                    if ((flag & 1) != 0) {
                        upload.reset();
                    }
                    upload.write(data);
                    if ((flag & 2) != 0 && refuseUploads) {
                        send(out, msg(8, 9).put((byte) 0).putLong(0));
                    } else if ((flag & 2) != 0 && !silent) {
                        long id = nextId.incrementAndGet();
                        voices.put(id, upload.toByteArray());
                        send(out, msg(8, 9).put((byte) 1).putLong(id));
                    }
                } else if (loggedIn && code == 9) {
                    long id = req.getLong();
                    if (!silent) {
                        download(out, id, voices.get(id));
                    }
                } else {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client closed the connection or sent something unreadable: the session ends
        }
    }

    private static void download(OutputStream out, long id, byte[] data) throws IOException {
        if (data == null) {
            send(out, msg(10, 14).put((byte) 0).putLong(id).put((byte) 3).putInt(0));
            return;
        }
        int chunks = Math.max(1, (data.length + CHUNK - 1) / CHUNK);
        for (int i = 0; i < chunks; i++) {
            int from = i * CHUNK, len = Math.min(CHUNK, data.length - from);
            int flag = (i == 0 ? 1 : 0) | (i == chunks - 1 ? 2 : 0);
            send(out, msg(10, 14 + len).put((byte) 1).putLong(id).put((byte) flag).putInt(len).put(data, from, len));
        }
    }

    private static ByteBuffer msg(int code, int fields) {
        return le(new byte[4 + fields]).putShort((short) CMD).putShort((short) code);
    }

    private static void send(OutputStream out, ByteBuffer msg) throws IOException {
        ByteBuffer framed = le(new byte[4 + msg.capacity()]).putInt(msg.capacity()).put(msg.array());
        out.write(framed.array());
        out.flush();
    }

    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
