/*
 * Test base that points the SDK at the stub servers, builds the channel on a plain host activity
 * before each test and records everything the channel reports to the game. The set-up clears state
 * that outlives a test (the database singleton, the SDK instance and two config keys) before
 * calling initQuadaNia, and returns only when message 8 has arrived. The helpers drive the UI by
 * resource name, run the main looper while polling, step through started screens one at a time and
 * call the stub server directly to read what a real user would see elsewhere.
 */
package com.evvenia.gup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.quadania.mobileappsdk.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The channel made by the SDK on a host activity, against the stub servers; what it tells the game. */
public abstract class GupTestBase {
    /**
     * Every callback as {what, errcode, json}, in arrival order; tests may clear it to judge a
     * later step on its own.
     */
    protected final List<Object[]> messages = new ArrayList<>();
    protected Activity host;

    @Before
    public void startChannel() throws Exception {
        // The server URL is stored before the channel starts, so its requests go to the stub
        // server.
        ZTSharedPrefs.putPair(RuntimeEnvironment.getApplication(), ZTConsts.SharePreferenceParams.EVVENIA_SERVER_URL, StubServer.start().httpBase());
        // Permissions are granted up front so flows do not stop on a request; a test that wants
        // the prompt denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // DBManager keeps its singleton in a private static field; it is closed and cleared so the
        // next getInstance opens a database for this test's application instead of reusing an
        // earlier test's one.
        Field db = DBManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((DBManager) db.get(null)).close();
            db.set(null, null);
        }
        // The previous SDK instance and anti-addiction state are dropped, and both button configs
        // reset to null so one test's settings don't reach the next.
        IZTLibBase.delInstance();
        SdkTestBase.newAntiAddiction();
        IZTLibBase.getUserInfo().set("config.login_button_list", null);
        IZTLibBase.getUserInfo().set("config.GAVisitorButton", null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The game callback only appends to messages; tests read them back through message.
        IZTLibBase.newInstance(host).initQuadaNia("5242", "game", true, (what, errcode, json) -> messages.add(new Object[]{what, errcode, json}));
        // Set-up returns only after message 8 has arrived, so every test starts after it.
        await(() -> message(8) != null);
    }

    /** The last message `what` the game got: {what, errcode, json}. */
    protected Object[] message(int what) {
        // Scans from the end, so the latest message with this what is returned; null when there is
        // none.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if ((int) messages.get(i)[0] == what) {
                return messages.get(i);
            }
        }
        return null;
    }

    protected void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each 10 ms sleep and looper idle, at most 3000 rounds (about
        // 30 s); a condition already true returns without running the looper.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with a plain assertion error on timeout.
        assertTrue(done.getAsBoolean());
    }

    protected boolean started() {
        // Peeks without consuming, so next can still take the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** The screen started last, which must be of class cls, created and shown. */
    protected <T extends Activity> T next(Class<T> cls) {
        // Consumes the oldest started intent not yet taken, checks its class, then builds the
        // screen with that intent so its extras reach it; setup runs it through create, start,
        // resume and visible.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends View> T view(Activity a, String name) {
        return a.findViewById(ResourceUtil.getId(a, name));
    }

    protected static <T extends View> T view(Dialog d, String name) {
        return d.findViewById(ResourceUtil.getId(d.getContext(), name));
    }

    /** A tap a second after the last one (a quicker repeat counts as a double click). */
    protected static void tap(Activity a, String name) {
        // Moving the main looper clock a second forward also runs any task due in that second
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(a, name).performClick();
    }

    protected static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String string(String name) {
        return ResourceUtil.getStringForResName(RuntimeEnvironment.getApplication(), name);
    }

    /** Waits for the captcha dialog to show its text, and types it in. */
    protected void solveCaptcha() throws InterruptedException {
        // The captcha text fills in asynchronously, so the helper waits for a showing dialog and
        // then for four characters before copying them into the input and confirming.
        await(() -> dialog() instanceof GiantCaptchaDialog && dialog().isShowing());
        Dialog captcha = dialog();
        TextView image = view(captcha, "evvenia_gup_id_captcha_image");
        await(() -> image.getText().length() == 4);
        ((TextView) view(captcha, "evvenia_gup_id_captcha_et")).setText(image.getText());
        view(captcha, "evvenia_gup_id_captcha_ok").performClick();
    }

    /** A request straight to the account server (its web side, or a phone's last SMS). */
    protected static JSONObject passport(String path, String form) throws Exception {
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start().httpBase() + "/passport/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token; an HTTP error status
        // makes getInputStream throw instead.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    protected void assertLoggedIn() {
        // Reads the latest message 1, so callers wait for it first; without one the indexing
        // throws.
        Object[] login = message(1);
        assertEquals(0, login[1]);
        JSONObject json = (JSONObject) login[2];
        // A successful login has errcode 0, accid, sign and an entity object in its json, and the
        // same accid in the channel's user info.
        assertTrue(json.has("accid") && json.has("sign") && json.optJSONObject("entity") != null);
        assertEquals(json.optString("accid"), IZTLibBase.getUserInfo().get("accid"));
    }
}
