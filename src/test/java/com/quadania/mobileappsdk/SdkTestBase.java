package com.quadania.mobileappsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Stands in for the game's activity: makes the SDK for it, points it at the stub server, records messages. */
public abstract class SdkTestBase {
    protected Activity activity;
    protected final List<Object[]> messages = new ArrayList<>();
    protected final IZTListener listener = new IZTListener() {
        public void onFinished(int what, int errcode, JSONObject json) {
            messages.add(new Object[]{what, errcode, json});
        }
    };

    @Before
    public void setUpSdk() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.delInstance();
        IZTLibBase.newInstance(activity);
        IZTLibBase.getUserInfo().set("accid", null);
        newAntiAddiction();
        setServer(StubServer.start().httpBase());
    }

    /** A new anti-addiction api for each test: the last one's reports stopped, its dialogs forgotten. */
    public static void newAntiAddiction() throws Exception {
        GAAntiAddictionApi.getInstance().clear();
        Field instance = GAAntiAddictionApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GAAntiAddictionApi.isShowing = false;
    }

    @After
    public void closeDialogs() {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            d.dismiss();
        }
    }

    protected void setServer(String base) {
        ZTSharedPrefs.putPair(activity, ZTConsts.SharePreferenceParams.EVVENIA_SERVER_URL, base);
    }

    /** Runs the main looper until done (answers from the server arrive there). */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last message with this what, or null. */
    protected Object[] last(int what) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if ((int) messages.get(i)[0] == what) {
                return messages.get(i);
            }
        }
        return null;
    }

    /** Initialises the SDK as the game does and waits for what=8. */
    protected Object[] init(String gameId) {
        IZTLibBase.getInstance().initQuadaNia(gameId, "新征途手游", true, listener);
        await(() -> last(8) != null);
        return last(8);
    }
}
