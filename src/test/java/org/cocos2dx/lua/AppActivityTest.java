/*
 * Runs AppActivity under Robolectric through the Game helper and checks what the game side sees:
 * the welcome image before rendering starts, the safe-area ratio around a display cutout, the SDK
 * init callbacks and the permission explanation dialog, the exit dialog on the back key, and the
 * JSON null filter. Game.create brings the activity only through onCreate, while Game.start also
 * runs it through start, resume and visible. Tests that need the state before resume call create
 * and drive the rest of the lifecycle themselves. quit tears down whatever controller a test left
 * in game.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionDialog;

import gamenative.NativeRecorder;

import java.security.Permission;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SdkEventStub;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Set by each test that launches the activity; the filterNull test never sets it, which is why
     * quit checks for null.
     */
    private ActivityController<AppActivity> game;

    @After
    public void quit() {
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    @Test
    public void welcomeImageCoversTheScreenUntilTheGameRuns() {
        game = Game.create(Game.server().httpBase());
        AppActivity activity = game.get();
        // Takes the second child of the content view as the welcome layer drawn above the game
        // view.
        ViewGroup welcome = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        Point real = new Point();
        // getRealSize includes the system bars, so the layer must span the whole physical display,
        // not just the app window.
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        assertEquals(real.x, welcome.getLayoutParams().width);
        assertEquals(real.y, welcome.getLayoutParams().height);
        assertTrue(welcome.getChildAt(0) instanceof ImageView);
        // Rendering is expected to stay paused while the welcome image shows.
        assertTrue(activity.getGLSurfaceView().getCocos2dxRenderer().isPaused());

        game.start().postCreate(null).resume().visible();
        // The renderer resumes asynchronously, so the test polls the main looper until it
        // unpauses; by then the welcome layer must be empty.
        Game.until("game resumed", () -> !activity.getGLSurfaceView().getCocos2dxRenderer().isPaused());
        assertEquals(0, welcome.getChildCount());
    }

    @Test
    public void safeAreaLeavesOutTheCutout() {
        game = Game.start();
        AppActivity activity = game.get();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // A cutout with an 80-pixel left inset, its bounding rect spanning x 0 to 80.
        DisplayCutout cutout = new DisplayCutout(Insets.of(80, 0, 0, 0), new Rect(0, 100, 80, 200), null, null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        // The expected ratio takes twice the 80-pixel inset off the width and divides by the
        // height; a 2400-wide, 1080-high display would give (2400-160)/1080 ≈ 2.074.
        assertEquals((metric.widthPixels - 160f) / metric.heightPixels, activity.getSafeArea(), 1e-6);
    }

    @Test
    public void sdkInitTellsTheGameExplainsPermissionsAndCountsTheStart() {
        game = Game.start();
        // A successful init must reach the game as setHasInit, and setUnInit must never arrive.
        Game.heard("setHasInit");
        assertNull(NativeRecorder.last("setUnInit"));
        Game.until("permission view", () -> ShadowDialog.getLatestDialog() instanceof GAPermissionDialog);
        Dialog view = ShadowDialog.getLatestDialog();
        // Each confirm click is expected to move the same dialog on to the next permission title,
        // in exactly this order.
        for (String permission : new String[] {"电话", "存储", "麦克风", "传感器"}) { // 201, 202, 205, 208
            assertTrue(view.isShowing());
            TextView title = view.findViewById(ResourceUtil.getId(view.getContext(), "evvenia_base_id_permission_tv_title"));
            assertTrue(title.getText().toString(), title.getText().toString().contains(permission));
            view.findViewById(ResourceUtil.getId(view.getContext(), "evvenia_base_id_permission_btn_confirm")).performClick();
        }
        // The fourth confirm must close the dialog.
        assertFalse(view.isShowing());
        // The start is expected to be counted as event_type 1 for game 5242; the shared list is
        // read while holding its own lock.
        Game.until("GA event 5242", () -> {
            synchronized (SdkEventStub.received) {
                return SdkEventStub.received.stream().anyMatch(r -> "5242".equals(r.get("game_id")) && "1".equals(r.get("event_type")));
            }
        });
    }

    @Test
    public void sdkInitFailureTellsTheGame() {
        // Port 1 on loopback is expected to refuse connections, so the SDK's init requests fail
        // and the game must hear setUnInit rather than setHasInit.
        game = Game.create("http://127.0.0.1:1").start().postCreate(null).resume().visible();
        Game.heard("setUnInit");
        assertNull(NativeRecorder.last("setHasInit"));
    }

    @Test
    public void backKeyAsksFirstCancelClosesTheDialogConfirmEndsTheGame() {
        game = Game.start();
        AppActivity activity = game.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is not consumed; it only opens an exit confirmation.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", shadowOf(ask).getMessage());
        // Cancelling must only dismiss the dialog and leave the activity running.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.until("dialog closed", () -> !ask.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Starts at -1, so if no exit is ever requested the status check fails.
        int[] exit = {-1};
        // Confirming is expected to end the process with status 0; this manager records the status
        // and throws instead, so the test JVM keeps running. checkPermission is left empty so that
        // installing and clearing the manager stays allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs any exit posted to the main looper inside the try, so its
            // SecurityException is caught here.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            // Cleared in finally, so later tests run without the recording manager.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, exit[0]);
    }

    @Test
    public void loginJsonGoesToTheGameWithNullsBlanked() throws Exception {
        JSONObject json = new JSONObject("{\"accid\":\"7\",\"nick\":null,\"entity\":{\"openid\":null}}");
        // filterNull replaces JSON nulls with empty strings in place, nested objects such as
        // entity included.
        AppActivity.filterNull(json);
        assertEquals("{\"accid\":\"7\",\"nick\":\"\",\"entity\":{\"openid\":\"\"}}", json.toString());
    }
}
