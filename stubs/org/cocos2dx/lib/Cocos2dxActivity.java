/* Stand-in for the Cocos2d-x engine's activity: loads the game's native library and reports its init. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Cocos2dxActivity extends Activity {
    /** The game's native library, found on java.library.path. */
    private static final String GAME_LIBRARY = "game";
    /** Per class loader: a native library binds to the loader that loaded it. */
    private static boolean sLibraryLoaded;

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();

        FrameLayout frame = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frame.addView(mGLSurfaceView);
        setContentView(frame);

        // Rendering stays paused until the game resumes it.
        mGLSurfaceView.setPause(true);
    }

    /** Loads a private copy of the game's library, so each class loader gets its own binding. */
    protected void onLoadNativeLibraries() {
        synchronized (Cocos2dxActivity.class) {
            if (sLibraryLoaded) {
                return;
            }
            String name = System.mapLibraryName(GAME_LIBRARY);
            for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
                File lib = new File(dir, name);
                if (lib.isFile()) {
                    try {
                        File copy = File.createTempFile(GAME_LIBRARY, name);
                        copy.deleteOnExit();
                        Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        System.load(copy.getAbsolutePath());
                    } catch (IOException e) {
                        throw new UnsatisfiedLinkError("cannot copy " + lib + ": " + e);
                    }
                    sLibraryLoaded = true;
                    return;
                }
            }
            throw new UnsatisfiedLinkError(name + " not on java.library.path");
        }
    }

    /** Called on the UI thread once the game's native side has started (when its view is shown). */
    public void onNativeInitComplete() {
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }
}
