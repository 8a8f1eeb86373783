/*
 * Robolectric tests of the saved-accounts page, run against the stub account server through the
 * channel that GupTestBase builds for each test. Accounts are registered on the server with
 * passport and written to the local database by saved before any page is built, because the page
 * reads the database when it is created. Results are checked through the game's callback messages,
 * the channel's user info, the database and the screens started. One test drives the automatic
 * login with an auth code the server never issued.
 */
package com.evvenia.gup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.evvenia.gup.ui.ProgressActivity;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The saved accounts: log in with one, delete them, a stale auth code; the channel's own calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZTBaseApplication.class)
public class AccountSwitchTest extends GupTestBase {

    /**
     * Builds the local row from a server reply: Gson reads the object under data.account, and the
     * auth code is the reply's top-level auth unless the caller passes its own, as the stale-auth
     * test does.
     */
    private static AccountBean saved(JSONObject login, String auth) throws Exception {
        AccountBean bean = new Gson().fromJson(login.getJSONObject("data").getJSONObject("account").toString(), AccountBean.class);
        bean.authCode = auth != null ? auth : login.getString("auth");
        DBManager.getInstance(RuntimeEnvironment.getApplication()).save(bean);
        return bean;
    }

    /**
     * Deletes the account in the given adapter row: the arrow opens the drop-down, the newest
     * popup window's content is taken as the list, and that row's view is built from the adapter.
     * Its delete icon is tapped and the tips dialog is confirmed. Row 0 is the adapter's first
     * entry, so the adapter's order decides which account goes.
     */
    private void delete(Activity page, int row) {
        tap(page, "evvenia_gup_id_iv_account_arrow");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View item = list.getAdapter().getView(row, null, list);
        view(item, "evvenia_gup_id_pop_account_delete").performClick();
        view(dialog(), "evvenia_gup_id_tips_right").performClick();
    }

    /**
     * Looks a view up by resource name through the view's own context, since adapter rows are
     * neither Activities nor Dialogs and the base helpers only take those.
     */
    private static View view(View parent, String name) {
        return parent.findViewById(com.quadania.mobileappsdk.common.ResourceUtil.getId(parent.getContext(), name));
    }

    @Test
    public void logsInWithTheShownAccountAndDeletingTheLastOpensTheLoginPage() throws Exception {
        AccountBean carol = saved(passport("register", "account=carol&password=pw123456"), null);
        AccountBean dave = saved(passport("register", "account=dave&password=pw123456"), null);
        // Of the two saved accounts, the page shows dave, the one saved second.
        AccountSwitchActivity page = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
        assertEquals("dave", ((TextView) view(page, "evvenia_gup_id_tv_account")).getText().toString());
        tap(page, "evvenia_gup_login_btn");
        // The login message arrives only after the stub server answers, so the main looper is run
        // until it does.
        await(() -> message(1) != null);
        assertLoggedIn();
        assertEquals(dave.uid, IZTLibBase.getUserInfo().get("accid"));

        // A new page is built so its list and shown account come from the database as the login
        // left it.
        page = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
        // The first deletion must leave one row, show carol, clear the saved uid to an empty
        // string and start no screen.
        delete(page, 0);
        assertEquals(1, DBManager.getInstance(page).queryAll().size());
        assertEquals("carol", ((TextView) view(page, "evvenia_gup_id_tv_account")).getText().toString());
        assertEquals("", ZTSharedPrefs.getString(page, GiantConsts.UserInfo.GIANT_USER_UID));
        assertTrue(!started());

        // Deleting the last account finishes the page, opens the main login page and removes accid
        // from the channel's user info.
        delete(page, 0);
        assertTrue(DBManager.getInstance(page).queryAll().isEmpty() && page.isFinishing());
        next(MainGiantActivity.class);
        assertNull(IZTLibBase.getUserInfo().get("accid"));
    }

    @Test
    public void savedUidOfNoLocalAccountShowsTheLastSavedOne() throws Exception {
        saved(passport("register", "account=frank&password=pw123456"), null);
        // The saved uid matches no local row, so the page has to fall back to the last saved
        // account.
        ZTSharedPrefs.putPair(host, GiantConsts.UserInfo.GIANT_USER_UID, "no-such-uid");
        AccountSwitchActivity page = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
        assertEquals("frank", ((TextView) view(page, "evvenia_gup_id_tv_account")).getText().toString());
    }

    @Test
    public void unknownAuthCodeOfTheAutoLoginFallsBackToTheSavedAccounts() throws Exception {
        // The guest row carries an auth code the server never issued, so the automatic login that
        // follows is refused.
        AccountBean guest = saved(passport("guest", "device=stale-device"), "stale-auth");
        ZTSharedPrefs.putPair(host, GiantConsts.UserInfo.GIANT_USER_UID, guest.uid);
        // With privacy consent already stored, the first screen expected is the progress page, not
        // the privacy page.
        ZTSharedPrefs.putPair(host, "giant_user_agree_privacy", true);
        GiantSdkApi.getInstance().doLogin(true);
        next(ProgressActivity.class);
        // After the refusal the account switch page is started, and no login message reaches the
        // game.
        await(this::started);
        next(AccountSwitchActivity.class);
        assertNull(message(1));
    }

    @Test
    public void channelReportsRealNameAndSwitchingOut() throws Exception {
        AccountBean erin = saved(passport("register", "account=erin&password=pw123456"), null);
        // The saved uid points at erin, whose account the real-name report is expected to carry.
        ZTSharedPrefs.putPair(host, GiantConsts.UserInfo.GIANT_USER_UID, erin.uid);
        IZTLibBase.getInstance().realNameAuth();
        // The report comes back as message 34 with errcode 0 and erin's uid as accid in its json.
        await(() -> message(34) != null);
        assertEquals(0, message(34)[1]);
        assertEquals(erin.uid, ((JSONObject) message(34)[2]).getString("accid"));

        // accid is set by hand so the switch has a logged-in user to drop; message 7 is read
        // without waiting, so it must be sent before switchAccountQuadaNia returns.
        IZTLibBase.getUserInfo().set("accid", erin.uid);
        IZTLibBase.getInstance().switchAccountQuadaNia();
        assertEquals(0, message(7)[1]);
        assertTrue(!IZTLibBase.getInstance().isLogined());
    }
}
