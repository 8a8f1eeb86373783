package com.evvenia.gup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.evvenia.gup.ui.GupMobilePasswordActivity;
import com.evvenia.gup.ui.GupMobileSmsActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.quadania.mobileappsdk.common.ZTBaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The login page with a phone field; a phone that has an account: SMS code or password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZTBaseApplication.class)
public class PhoneLoginTest extends GupTestBase {

    private static String smsCode(String mobile) throws Exception {
        return passport("sms_outbox", "mobile=" + mobile).getJSONObject("data").getString("code");
    }

    @Test
    public void knownPhoneRefusesAWrongCodeThenLogsInWithItsPassword() throws Exception {
        passport("sms", "mobile=13900002222");
        JSONObject login = passport("mobile", "mobile=13900002222&code=" + smsCode("13900002222"));
        JSONObject account = login.getJSONObject("data").getJSONObject("account");
        passport("setpwd", "uid=" + account.getString("uid") + "&stk=" + account.getString("stk")
                + "&auth=" + login.getString("auth") + "&password=phonepass1");

        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        type(main, "evvenia_gup_id_phonelist_et", "13900002222");
        tap(main, "evvenia_gup_login_btn");
        await(this::started);
        GupMobileSmsActivity sms = next(GupMobileSmsActivity.class);
        await(() -> string("evvenia_gup_verifi_code_send").equals(toast()));
        String wrong = String.format("%06d", (Integer.parseInt(smsCode("13900002222")) + 1) % 1000000);
        type(sms, "evvenia_gup_id_et_smscode", wrong);
        await(() -> "wrong SMS code".equals(toast()));
        assertEquals("", ((TextView) view(sms, "evvenia_gup_id_et_smscode")).getText().toString());

        tap(sms, "evvenia_gup_id_lin_exchange_pwd");
        GupMobilePasswordActivity password = next(GupMobilePasswordActivity.class);
        type(password, "evvenia_gup_id_et_login_password", "short");
        tap(password, "evvenia_gup_id_fram_login");
        assertEquals(string("evvenia_gup_toast_account_error"), toast());
        type(password, "evvenia_gup_id_et_login_password", "phonepass1");
        tap(password, "evvenia_gup_id_fram_login");
        await(() -> message(1) != null);
        assertLoggedIn();
    }

    @Test
    public void loginPageRefusesAnEmptyNumberAndActionsWithoutPrivacyAndPicksAnAreaCode() throws Exception {
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        tap(main, "evvenia_gup_login_btn");
        assertEquals(string("evvenia_gup_toast_input_phone_empty"), toast());

        tap(main, "evvenia_gup_id_phonelist_ll");
        ListView codes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        codes.performItemClick(null, 1, 1);
        assertEquals("+852", ((TextView) view(main, "evvenia_gup_id_phonelist_tv")).getText().toString());

        tap(main, "evvenia_gup_privacy_check_box");
        type(main, "evvenia_gup_id_phonelist_et", "13900003333");
        tap(main, "evvenia_gup_login_btn");
        assertEquals(string("evvenia_gup_string_need_login_read"), toast());
        assertTrue(!started());
    }
}
