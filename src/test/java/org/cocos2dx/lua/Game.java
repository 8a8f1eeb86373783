package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.tencent.bugly.crashreport.CrashReport;

import gamenative.NativeRecorder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Starts the game as StartApp does: the stand-in servers, the app's settings, then AppActivity. */
final class Game {
    private Game() {
    }

    static StubServer server() {
        return StubServer.start();
    }

    /** The settings pointing the app at the stand-in servers; sdkBase for the SDK's requests. */
    static void settings(String sdkBase) {
        Application app = RuntimeEnvironment.getApplication();
        ZTSharedPrefs.putPair(app, ZTConsts.SharePreferenceParams.EVVENIA_SERVER_URL, sdkBase);
        ZTSharedPrefs.putPair(app, VoiceChatContrl.VOICE_HELP_SERVER, StubServer.HOST + ":" + server().voice().helpPort());
        CrashReport.setServerUrl(server().httpBase() + "/bugly");
        // Any other host a library names is sent to the stub server as a proxy, which refuses it.
        URI stub = URI.create(server().httpBase());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (StubServer.HOST.equals(uri.getHost())) {
                    return List.of(Proxy.NO_PROXY);
                }
                System.out.println("[off-line] " + uri);
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StubServer.HOST, stub.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** AppActivity created, its view not yet shown, with the SDK's requests sent to sdkBase. */
    static ActivityController<AppActivity> create(String sdkBase) {
        settings(sdkBase);
        NativeRecorder.clear();
        IZTLibBase.delInstance();
        return Robolectric.buildActivity(AppActivity.class).create();
    }

    /** AppActivity launched as the launcher does, with the stand-in servers. */
    static ActivityController<AppActivity> start() {
        return create(server().httpBase()).start().postCreate(null).resume().visible();
    }

    /** Runs the main looper until done, for at most 10 s. */
    static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the game to hear a callback and returns its arguments. */
    static String heard(String callback) {
        until(callback, () -> NativeRecorder.last(callback) != null);
        return NativeRecorder.last(callback);
    }
}
