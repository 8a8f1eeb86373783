/*
 * Drives the phone-number login screens against the passport server, which the base class's
 * passport calls reach directly. One test prepares an account with a password through the server
 * alone. It then walks the UI from MainGiantActivity through GupMobileSmsActivity to
 * GupMobilePasswordActivity, checking the toast for each wrong input before the right password
 * logs in. The other tests feed the lookup callback an empty object, follow both links in the SMS
 * page's rules text to the URL the opened page loads, and check the main page's empty-number,
 * privacy-checkbox and area-code handling.
 */
package com.evvenia.gup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.ui.GupMobilePasswordActivity;
import com.evvenia.gup.ui.GupMobileSmsActivity;
import com.evvenia.gup.ui.GupNewPrivacyActivity;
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

    /**
     * Asks the sms_outbox endpoint for the code issued to this number and returns data.code as a
     * string, so a code must have been requested for the number first.
     */
    private static String smsCode(String mobile) throws Exception {
        return passport("sms_outbox", "mobile=" + mobile).getJSONObject("data").getString("code");
    }

    @Test
    public void knownPhoneRefusesAWrongCodeAndPasswordThenLogsInWithItsPassword() throws Exception {
        // The account is set up through the server, not the UI: request a code, log in with it,
        // then pass the returned uid and stk plus the top-level auth to setpwd, giving the
        // password the UI enters at the end.
        passport("sms", "mobile=13900002222");
        JSONObject login = passport("mobile", "mobile=13900002222&code=" + smsCode("13900002222"));
        JSONObject account = login.getJSONObject("data").getJSONObject("account");
        passport("setpwd", "uid=" + account.getString("uid") + "&stk=" + account.getString("stk")
                + "&auth=" + login.getString("auth") + "&password=phonepass1");

        // setup() takes the activity through create, start and resume, so its views exist before
        // text is typed into them.
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        type(main, "evvenia_gup_id_phonelist_et", "13900002222");
        tap(main, "evvenia_gup_login_btn");
        await(this::started);
        GupMobileSmsActivity sms = next(GupMobileSmsActivity.class);
        await(() -> string("evvenia_gup_verifi_code_send").equals(toast()));
        // Adding one modulo 1000000 and padding to six digits yields a code that differs from the
        // real one: 123456 becomes 123457, and 999999 wraps to 000000.
        String wrong = String.format("%06d", (Integer.parseInt(smsCode("13900002222")) + 1) % 1000000);
        type(sms, "evvenia_gup_id_et_smscode", wrong);
        await(() -> "wrong SMS code".equals(toast()));
        // The test expects the SMS page to clear the code field once the server refuses the code.
        assertEquals("", ((TextView) view(sms, "evvenia_gup_id_et_smscode")).getText().toString());

        tap(sms, "evvenia_gup_id_lin_exchange_pwd");
        GupMobilePasswordActivity password = next(GupMobilePasswordActivity.class);
        // "short" is refused on the page itself with the account-error toast, which is why it is
        // asserted at once without await, while "wrongpass1" needs the server's answer.
        type(password, "evvenia_gup_id_et_login_password", "short");
        tap(password, "evvenia_gup_id_fram_login");
        assertEquals(string("evvenia_gup_toast_account_error"), toast());
        type(password, "evvenia_gup_id_et_login_password", "wrongpass1");
        tap(password, "evvenia_gup_id_fram_login");
        await(() -> "wrong password".equals(toast()));
        type(password, "evvenia_gup_id_et_login_password", "phonepass1");
        tap(password, "evvenia_gup_id_fram_login");
        // Waits until the message for what 1 carries error code 0, the success code, before
        // checking the logged-in state.
        await(() -> (int) message(1)[1] == 0);
        assertLoggedIn();
    }

    @Test
    public void lookupAnsweredWithAnEmptyObjectOpensTheSignUpPage() throws Exception {
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        type(main, "evvenia_gup_id_phonelist_et", "13900005555");
        // The server lookup is bypassed: the callback gets an empty JSONObject directly, and the
        // test expects that answer to lead to the SMS page.
        main.onLoginQuerySuccess(new JSONObject(), null);
        GupMobileSmsActivity sms = next(GupMobileSmsActivity.class);
        // The default of true means this passes only if the register extra is present and false.
        assertFalse(sms.getIntent().getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, true));
    }

    /** Taps the link of the sign-up screen's rules text, and returns the URL that the opened page loads. */
    private String openRule(GupMobileSmsActivity sms, String link) {
        TextView rules = view(sms, "evvenia_gup_id_tv_privacy");
        Spanned text = (Spanned) rules.getText();
        // The ClickableSpan covering the first character of the link's string is the one clicked,
        // so each link string must appear in the rules text with a span over it.
        int at = text.toString().indexOf(string(link));
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(rules);
        GupNewPrivacyActivity page = next(GupNewPrivacyActivity.class);
        // The opened page's WebView is taken as the first child of its content layout; its shadow
        // reports the last URL loaded.
        return shadowOf((WebView) ((ViewGroup) view(page, "evvenia_gup_id_lin_webview_content")).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void signUpLinksOpenTheServiceTermsAndThePrivacyPolicy() throws Exception {
        // Building the SMS activity straight from an intent carrying the number and area-code
        // extras reaches the sign-up screen without any login lookup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GupMobileSmsActivity.class)
                .putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, "13900004444").putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, "+86");
        GupMobileSmsActivity sms = Robolectric.buildActivity(GupMobileSmsActivity.class, intent).setup().get();
        assertEquals(string("evvenia_gup_string_service_rule_url"), openRule(sms, "evvenia_gup_string_service_rule"));
        assertEquals(string("evvenia_gup_string_privacy_rule_url"), openRule(sms, "evvenia_gup_string_privacy_rule"));
    }

    @Test
    public void loginPageRefusesAnEmptyNumberAndActionsWithoutPrivacyAndPicksAnAreaCode() throws Exception {
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        // With the number field left empty, tapping login shows the empty-phone toast at once.
        tap(main, "evvenia_gup_login_btn");
        assertEquals(string("evvenia_gup_toast_input_phone_empty"), toast());

        tap(main, "evvenia_gup_id_phonelist_ll");
        // The area-code row opens a popup whose content is a ListView; clicking position 1 picks
        // the second entry, which the test expects to set the label to +852.
        ListView codes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        codes.performItemClick(null, 1, 1);
        assertEquals("+852", ((TextView) view(main, "evvenia_gup_id_phonelist_tv")).getText().toString());

        // The test relies on the checkbox starting checked: this tap unchecks it, so login with a
        // valid number is refused with the need-to-read toast and no activity is started.
        tap(main, "evvenia_gup_privacy_check_box");
        type(main, "evvenia_gup_id_phonelist_et", "13900003333");
        tap(main, "evvenia_gup_login_btn");
        assertEquals(string("evvenia_gup_string_need_login_read"), toast());
        assertTrue(!started());
    }
}
