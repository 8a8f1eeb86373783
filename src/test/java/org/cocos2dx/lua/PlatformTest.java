/*
 * Exercises the SDK entries that the game calls through Platform, using accounts, events and pages
 * served by the stub server. savedAccount registers an account over HTTP and stores it locally
 * together with privacy consent and permissions, so login can finish from the account switch
 * screen without input. started idles the main looper, takes the next started activity and asserts
 * its class. Each test waits for setHasInit before calling into Platform, and the activity is torn
 * down after every test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.webview.GAForumWebActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.SdkEventStub;

/** The SDK entries the game calls through Platform, and what it hears back. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private ActivityController<AppActivity> game;

    @After
    public void quit() {
        game.pause().stop().destroy();
    }

    /** An earlier session's account (registered on the account server), terms and permissions. */
    private static AccountBean savedAccount(String name) throws Exception {
        // Posts the name with password pw123456 as a form body; the JSON reply carries the account
        // under data.account and the auth code in a top-level auth field.
        HttpURLConnection c = (HttpURLConnection) new URL(Game.server().httpBase() + "/passport/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("account=" + name + "&password=pw123456").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reg;
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as a single token.
            reg = new JSONObject(s.useDelimiter("\\A").next());
        }
        // The account JSON is mapped onto AccountBean, and the auth code is set from the top-level
        // field before the bean is saved to the local account database.
        AccountBean bean = new Gson().fromJson(reg.getJSONObject("data").getJSONObject("account").toString(), AccountBean.class);
        bean.authCode = reg.getString("auth");
        DBManager.getInstance(RuntimeEnvironment.getApplication()).save(bean);
        // The accepted terms and granted storage and phone permissions let the login flow start as
        // it would for a returning user.
        ZTSharedPrefs.putPair(RuntimeEnvironment.getApplication(), "giant_user_agree_privacy", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return bean;
    }

    private static Intent started(Class<? extends Activity> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // launch in turn.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loginUserInfoRealNameUserCentreAndSwitchAccount() throws Exception {
        AccountBean zoe = savedAccount("zoe");
        game = Game.start();
        Game.heard("setHasInit");

        Platform.loginQuadaNia(false);
        // The account switch screen is built from the intent Platform started; advancing the clock
        // by one second runs any work it posted in that time before the login button is pressed.
        Activity page = Robolectric.buildActivity(AccountSwitchActivity.class, started(AccountSwitchActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(ResourceUtil.getId(page, "evvenia_gup_login_btn")).performClick();
        // loginSuccess carries the login JSON, and its accid must be the saved account's uid.
        JSONObject login = new JSONObject(Game.heard("loginSuccess"));
        assertEquals(zoe.uid, login.getString("accid"));
        assertTrue(Platform.isLogined());
        // getLoginUserInfo is expected to be the stored entity JSON, a semicolon, then the login
        // sign.
        assertEquals(IZTLibBase.getUserInfo().get("entity") + ";" + login.getString("sign"), Platform.getLoginUserInfo());
        assertEquals(login.getJSONObject("entity").toString(), new JSONObject(IZTLibBase.getUserInfo().get("entity")).toString());

        assertTrue(Platform.isHasRealNameAuth());
        Platform.realNameAuth();
        JSONObject realName = new JSONObject(Game.heard("realNameAuthInfo"));
        assertEquals(zoe.uid, realName.getString("accid"));
        // Real-name info must name the same account and report realname as 0.
        assertEquals(0, realName.getInt("realname"));

        assertTrue(Platform.isHasUserCenter());
        Platform.userCenterQuadaNia();
        // The user centre opens a web page whose URL names the account, here account=zoe.
        assertTrue(started(GAForumWebActivity.class).getStringExtra(GAForumWebActivity.WEB_URL).contains("account=zoe"));

        assertTrue(Platform.isHasSwitchAccount());
        Platform.switchAccountQuadaNia();
        // Switching first logs out, which reaches the game as loginout, and then reopens the
        // account switch screen.
        Game.heard("loginout");
        assertFalse(Platform.isLogined());
        started(AccountSwitchActivity.class);
    }

    @Test
    public void roleReportsGaEventsAndPages() {
        game = Game.start();
        Game.heard("setHasInit");
        // Both times are Unix seconds; after the level-up call the user info holds level 12 and
        // the later time, 1700000100.
        Platform.countCreateRoleQuadaNia("r1", "Li", "1", "z9", "Zone 9", 1700000000);
        Platform.countRoleLevelUpQuadaNia("r1", "Li", "z9", "Zone 9", "12", 1700000100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", IZTLibBase.getUserInfo().get("role_level"));
        assertEquals("1700000100", IZTLibBase.getUserInfo().get("role_create_time"));
        // The login report overwrites the level with 13 and the create time with its own
        // 1700000000, so the most recent call wins.
        Platform.countLoginOkQuadaNia("r1", "Li", "13", "z9", "Zone 9", 1700000000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13", IZTLibBase.getUserInfo().get("role_level"));
        assertEquals("1700000000", IZTLibBase.getUserInfo().get("role_create_time"));
        Game.until("role report", () -> {
            synchronized (SdkEventStub.received) {
                // event_data is parsed and sorted by key through TreeMap, so the comparison does
                // not depend on the field order in the JSON.
                return SdkEventStub.received.stream().anyMatch(r -> "loginOk".equals(r.get("event_type")) && new TreeMap<>(new Gson().fromJson(r.get("event_data"), Map.class))
                        .toString().equals("{role_create_time=1700000000, role_id=r1, role_level=13, role_name=Li, zone_id=z9, zone_name=Zone 9}"));
            }
        });

        // A raw GA event must reach the server with its type and data unchanged and with a
        // base_data field added.
        Platform.onGAEvent("5242", "3001", "{\"step\":1}", 1, 1);
        Game.until("GA event 3001", () -> {
            synchronized (SdkEventStub.received) {
                return SdkEventStub.received.stream().anyMatch(r -> "3001".equals(r.get("event_type"))
                        && "{\"step\":1}".equals(r.get("event_data")) && r.get("base_data") != null);
            }
        });

        Platform.openUrl("https://news.game.example/notice");
        assertEquals("https://news.game.example/notice", started(GAForumWebActivity.class).getStringExtra(GAForumWebActivity.WEB_URL));

        Platform.openCommunity("face7");
        // openCommunity passes the avatar id into the community page URL as avatarid.
        assertTrue(started(GAForumWebActivity.class).getStringExtra(GAForumWebActivity.WEB_URL).contains("avatarid=face7"));

        Platform.joinQQGroup();
        Intent qq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The QQ group intent's data must end with the configured config.qq_group_key.
        assertTrue(qq.getDataString().endsWith(IZTLibBase.getUserInfo().get("config.qq_group_key")));
    }
}
