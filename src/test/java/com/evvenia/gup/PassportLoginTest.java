/*
 * Robolectric tests of account-and-password login against the stub account server. The open helper
 * registers an account whose right password is rightpass1 and types its name into a new page;
 * attempt then types a password and taps login, one second after the previous tap. Refusals are
 * followed through their toasts, the captcha demanded after the first one and the lock after
 * three. The last test checks the anti-addiction flow by running the looper thirty minutes ahead
 * and reading the SDK's log.
 */
package com.evvenia.gup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evvenia.gup.ui.LoginPassportActivity;
import com.evvenia.gup.view.TipsDialog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionDialog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GARealNameDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Account and password login: refused passwords, the captcha that follows, the lock after three; anti-addiction after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZTBaseApplication.class)
public class PassportLoginTest extends GupTestBase {
    /**
     * The page of the account under test; open replaces it.
     */
    private LoginPassportActivity page;

    private void attempt(String password) {
        // Toasts are reset so a wait on the toast text sees only this attempt's toast.
        ShadowToast.reset();
        type(page, "evvenia_gup_et_input_password", password);
        tap(page, "evvenia_gup_tv_login");
    }

    private void open(String account) throws Exception {
        passport("register", "account=" + account + "&password=rightpass1");
        page = Robolectric.buildActivity(LoginPassportActivity.class).setup().get();
        type(page, "evvenia_gup_et_passport", account);
    }

    @Test
    public void refusedPasswordReportsFailureAndTheNextTryNeedsACaptcha() throws Exception {
        open("alice");
        attempt("wrongpass");
        await(() -> "wrong password".equals(toast()));
        // A refused password is reported to the game as message 1 with errcode 1.
        assertEquals(1, message(1)[1]);

        attempt("rightpass1");
        // After one refusal, the next attempt must pass a captcha before it is accepted.
        solveCaptcha();
        await(() -> (int) message(1)[1] == 0);
        assertLoggedIn();
    }

    @Test
    public void threeRefusedPasswordsLockTheAccountUntilSupportSeesIt() throws Exception {
        open("bob");
        // Only the first attempt goes without a captcha; the next two each need one.
        attempt("wrong1");
        await(() -> "wrong password".equals(toast()));
        for (int i = 0; i < 2; i++) {
            attempt("wrong2");
            solveCaptcha();
            await(() -> "wrong password".equals(toast()));
        }
        // Messages are cleared so the check after the right password sees nothing sent for it.
        messages.clear();
        attempt("rightpass1");
        await(() -> dialog() instanceof TipsDialog);
        // After three refusals even the right password only brings a tips dialog saying the
        // account is locked.
        assertTrue(((TextView) view(dialog(), "evvenia_gup_id_tips_content")).getText().toString().contains("locked"));
        assertTrue(messages.isEmpty());
    }

    /** The server has answered an anti-addiction report. */
    private static boolean reported() {
        // Looks in Robolectric's log under the SDK's tag for the line written when the report
        // succeeded.
        return ShadowLog.getLogsForTag(IZTLibBase.TAG).stream().anyMatch(l -> l.msg.startsWith("GAAntiAddictionApi:active-onSuccess"));
    }

    @Test
    public void accountWithoutARealNameIsAskedForItAndReportedANamedOneIsNot() throws Exception {
        open("nina");
        // A direct login gets nina's auth code, which registers her real name on the server before
        // the page logs her in.
        passport("realname", "idcard=110101199001011234&auth=" + passport("login", "account=nina&password=rightpass1").getString("auth"));
        attempt("rightpass1");
        await(() -> message(1) != null);
        assertLoggedIn();
        assertFalse(dialog() instanceof GAAntiAddictionDialog);
        // Thirty minutes later nothing is still scheduled on the main looper, and no report was
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertFalse(reported());

        open("olga");
        attempt("rightpass1");
        // olga has no real name, so the login brings the real-name dialog, and after thirty
        // minutes the report's success appears in the log.
        await(() -> dialog() instanceof GARealNameDialog && dialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        await(PassportLoginTest::reported);
    }
}
