/*
 * A Robolectric walk through the game's first login on a phone with no saved accounts, from the
 * privacy page through SMS registration and a new password. The SMS code is read from the stub
 * server's outbox through passport, as the phone would receive it. A second doLogin then checks
 * that the saved account logs in on the progress page with no input. The other test refuses the
 * privacy rules and checks that nothing is remembered.
 */
package com.evvenia.gup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.GupMobileSmsActivity;
import com.evvenia.gup.ui.GupNewPrivacyActivity;
import com.evvenia.gup.ui.GupSettingPasswordActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.evvenia.gup.ui.ProgressActivity;
import com.quadania.mobileappsdk.common.ZTBaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game's login: privacy page, a new phone (no accounts) registering by SMS code with a password, then auto login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZTBaseApplication.class)
public class LoginFlowTest extends GupTestBase {

    @Test
    public void newPhoneRegistersSetsPasswordAndLogsInAgainAutomatically() throws Exception {
        // With no consent stored, the first screen is the privacy page.
        GiantSdkApi.getInstance().doLogin(true);
        GupNewPrivacyActivity privacy = next(GupNewPrivacyActivity.class);
        tap(privacy, "evvenia_gup_privacy_agree");

        MainGiantActivity main = next(MainGiantActivity.class);
        type(main, "evvenia_gup_id_phonelist_et", "13800001111");
        // The number has no account yet, so the login button leads to the SMS page.
        tap(main, "evvenia_gup_login_btn");
        await(this::started);
        GupMobileSmsActivity sms = next(GupMobileSmsActivity.class);
        // The extra is read with a default of true, so passing requires it to be present and
        // false.
        assertFalse(sms.getIntent().getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, true));
        // The code-sent toast must match the string resource's text exactly.
        await(() -> string("evvenia_gup_verifi_code_send").equals(toast()));
        // The resend label shows a countdown such as 60s while the code is pending.
        assertTrue(((TextView) view(sms, "evvenia_gup_id_resend_smscode")).getText().toString().matches("\\d+s"));

        String code = passport("sms_outbox", "mobile=13800001111").getJSONObject("data").getString("code");
        // Typing the code is enough; no button is tapped before the password page opens.
        type(sms, "evvenia_gup_id_et_smscode", code);
        await(this::started);
        GupSettingPasswordActivity setting = next(GupSettingPasswordActivity.class);
        type(setting, "evvenia_gup_id_et_login_password", "secret123");
        tap(setting, "evvenia_gup_id_frame_ok");
        await(() -> message(1) != null);
        assertLoggedIn();
        // A completed login finishes the login, SMS and password pages.
        assertTrue(main.isFinishing() && sms.isFinishing() && setting.isFinishing());
        assertEquals("13800001111", DBManager.getInstance(main).queryAll().get(0).getMobile());

        // Messages are cleared so the second login is judged on its own message.
        messages.clear();
        GiantSdkApi.getInstance().doLogin(true);
        // The saved account now logs in on the progress page, with no privacy page or input.
        next(ProgressActivity.class);
        await(() -> message(1) != null);
        assertLoggedIn();
    }

    @Test
    public void refusingThePrivacyRulesTellsTheGameAndTheNextLoginAsksAgain() throws Exception {
        GiantSdkApi.getInstance().doLogin(false);
        GupNewPrivacyActivity privacy = next(GupNewPrivacyActivity.class);
        // Refusing reports message 81 with type refuse at once, finishes the page and sends no
        // login message.
        tap(privacy, "evvenia_gup_privacy_dis_agree");
        assertEquals("refuse", ((JSONObject) message(81)[2]).getString("type"));
        assertTrue(privacy.isFinishing());
        assertNull(message(1));
        // Nothing is stored on refusal, so the next login shows the privacy page again.
        GiantSdkApi.getInstance().doLogin(false);
        next(GupNewPrivacyActivity.class);
    }
}
