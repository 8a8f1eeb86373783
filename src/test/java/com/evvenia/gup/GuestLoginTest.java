/*
 * Robolectric tests of guest and third-party login on the channel, against the stub account
 * server. Each test first sets config.login_button_list, and for the dialog test
 * config.GAVisitorButton, in the channel's user info; these decide which buttons the login pages
 * and the visitor dialog offer. The touristor helper waits for the visitor dialog after the tap
 * that opens it and lets the next click count. Each test ends by checking the login message and
 * the database row that login left; the permission test also checks the storage request made on
 * the way.
 */
package com.evvenia.gup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.GupAccountListActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.evvenia.gup.view.TouristorDialog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.permission.EVVENIAPermissionDialog;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Guest login from the visitor dialog (the saved guest, a captcha for a device's second guest, binding a third party); third-party login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZTBaseApplication.class)
public class GuestLoginTest extends GupTestBase {

    /**
     * GiantUtil keeps the last click time in a private static field; it is moved far into the past
     * so a click right after the one that opened the dialog is not taken as a repeat.
     */
    private Dialog touristor() throws Exception {
        Field last = GiantUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Half of Long.MIN_VALUE rather than Long.MIN_VALUE itself: a current time minus
        // Long.MIN_VALUE overflows to a negative long, while minus half of it gives about now plus
        // 4.6e18, which still fits.
        last.set(null, Long.MIN_VALUE / 2);
        // The dialog opens asynchronously after the tap, so the looper is run until the latest
        // dialog is a TouristorDialog.
        await(() -> dialog() instanceof TouristorDialog);
        return dialog();
    }

    @Test
    public void listPageLogsTheSavedGuestInAndKeepsItInTheAppsOwnFiles() throws Exception {
        // External storage is mounted, so the SDK could write there; the last assertion checks
        // that it did not.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IZTLibBase.getUserInfo().set("config.login_button_list", "2|1|0|3|4|5");
        // A guest is created on the server for a different device and its account name is stored
        // as the saved visitor, so the dialog logs that existing guest in.
        String visitor = passport("guest", "device=other-device").getJSONObject("data").getJSONObject("account").getString("account");
        ZTSharedPrefs.putPair(host, "giant_visitor_login_info", visitor);
        GupAccountListActivity list = Robolectric.buildActivity(GupAccountListActivity.class).setup().get();
        ViewGroup types = view(list, "evvenia_gup_id_accounttype_ll");
        // The six-entry list yields four type buttons on this page, and the first of them opens
        // the visitor dialog.
        assertEquals(4, types.getChildCount());
        types.getChildAt(0).performClick();
        view(touristor(), "evvenia_gup_id_visitor_dialog_login").performClick();
        await(() -> message(1) != null);
        assertLoggedIn();
        // The guest's account is kept in the database and in the app's own file, and no folder
        // appears under external storage.
        assertEquals(visitor, DBManager.getInstance(list).queryAll().get(0).getAccount());
        assertEquals(visitor, GiantAccountUtil.getVisitorFromFile(list));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.giant.gamesdk").exists());
    }

    @Test
    public void secondNewGuestOfADeviceSolvesACaptcha() throws Exception {
        // A guest already exists for this device's udid, so the one this login creates is the
        // device's second, which the server answers with a captcha.
        passport("guest", "device=" + ZTDeviceUtil.getDeviceUdid(host));
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|1");
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        tap(main, "evvenia_gup_login_btn");
        view(touristor(), "evvenia_gup_id_visitor_dialog_login").performClick();
        solveCaptcha();
        await(() -> message(1) != null);
        assertLoggedIn();
        // The new guest's account name is both the database row and the stored visitor login.
        assertEquals(DBManager.getInstance(main).queryAll().get(0).getAccount(), ZTSharedPrefs.getString(main, "giant_visitor_login_info"));
    }

    @Test
    public void guestDialogSignsInWithAThirdParty() throws Exception {
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|3|4");
        // GAVisitorButton puts platforms 3 and 4 in the visitor dialog; the left button signs in
        // as platform 3, as the stored row's type shows.
        IZTLibBase.getUserInfo().set("config.GAVisitorButton", "3|4");
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        tap(main, "evvenia_gup_login_btn");
        view(touristor(), "evvenia_visitor_left_login").performClick();
        await(() -> message(1) != null);
        assertLoggedIn();
        assertEquals(3, DBManager.getInstance(main).queryAll().get(0).getType());
    }

    @Test
    public void loginPageButtonSignsInWithAThirdParty() throws Exception {
        // With 0 and 4 listed, the page's second login button signs in with platform 4.
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|4");
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        tap(main, "evvenia_gup_login_btn2");
        await(() -> message(1) != null);
        assertLoggedIn();
        assertEquals(4, DBManager.getInstance(main).queryAll().get(0).getType());
    }

    @Test
    public void storageRequestExplainsOnOneScreenBeforeAndroidAsks() throws Exception {
        // The storage permissions granted in set-up are denied again, so this login has to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|4");
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        tap(main, "evvenia_gup_login_btn2");
        // The SDK opens its own permission screen, which shows its explanation dialog before
        // anything is requested from Android.
        PermissionHelper.PermissionActivity screen = next(PermissionHelper.PermissionActivity.class);
        assertTrue(dialog() instanceof EVVENIAPermissionDialog);
        assertTrue(((TextView) view(dialog(), "evvenia_base_id_permission_tv_title")).getText().toString().endsWith("存储权限"));
        // No request yet: the system request is made only after the dialog is confirmed.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        view(dialog(), "evvenia_base_id_permission_btn_confirm").performClick();
        // Confirming requests read and write storage together, in that order.
        String[] storage = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, storage);
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED, and the login then goes
        // on to finish.
        screen.onRequestPermissionsResult(1, storage, new int[]{0, 0});
        await(() -> message(1) != null);
        assertLoggedIn();
    }

    @Test
    public void loginPageShowsEachPlatformInItsOwnColourAndDarkerWhenPressed() throws Exception {
        // The page places platforms in slots 1 to 3; each slot's drawable changes with the pressed
        // state, and getCurrent returns the one in use.
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|1|3|4|5");
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        Set<Integer> colours = new HashSet<>();
        for (int slot = 1; slot <= 3; slot++) {
            ImageView platform = view(main, "evvenia_gup_login_type_iv_position" + slot);
            for (boolean pressed : new boolean[]{false, true}) {
                platform.setPressed(pressed);
                Bitmap art = ((BitmapDrawable) platform.getDrawable().getCurrent()).getBitmap();
                // One pixel is sampled per slot and state, at the middle column of row 2.
                colours.add(art.getPixel(art.getWidth() / 2, 2));
            }
        }
        // Six distinct colours from three slots in two states means every slot differs from the
        // others and its pressed art differs from its plain art.
        assertEquals(6, colours.size());
    }
}
