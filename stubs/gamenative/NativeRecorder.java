/* Stand-in for the game's Lua/C++ side, Java half: the native stand-in (stubs/native/game.c) records each call here. */
package gamenative;

import java.util.ArrayList;
import java.util.List;

public final class NativeRecorder {
    private static final List<String[]> CALLS = new ArrayList<>();

    private NativeRecorder() {
    }

    /** Called from native code for every callback the Java side makes into the game. */
    public static synchronized void record(String name, String args) {
        System.out.println("[game] " + name + "(" + args + ")");
        CALLS.add(new String[] {name, args});
    }

    /** Arguments of the latest call of that name, or null if there was none. */
    public static synchronized String last(String name) {
        for (int i = CALLS.size() - 1; i >= 0; i--) {
            if (CALLS.get(i)[0].equals(name)) {
                return CALLS.get(i)[1];
            }
        }
        return null;
    }

    /** Forgets the calls recorded so far (a new run of the game). */
    public static synchronized void clear() {
        CALLS.clear();
    }
}
