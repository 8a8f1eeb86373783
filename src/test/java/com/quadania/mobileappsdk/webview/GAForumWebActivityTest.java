/*
 * Tests GAForumWebActivity, the page openBaseWeb opens, against the stub server's /forum address.
 * The open helper registers MainProHandleRemoteService's binder and makes binding connect
 * immediately. It then starts the page from the intent openBaseWeb produced and waits until
 * webAidlInterface is set, because the tests call into that interface. The tests cover several
 * paths: the logEvent and webClose messages sent to the listener as what 81, and the forum URL
 * that funLogin builds. They also cover the WebViewClient's error page and reload, and the file
 * chooser's camera, gallery and cancel choices.
 */
package com.quadania.mobileappsdk.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.quadania.mobileappsdk.SdkTestBase;
import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.MainProHandleRemoteService;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GAForumWebActivityTest extends SdkTestBase {
    /**
     * Loaded and reported URLs are compared against this stub server address.
     */
    private final String url = StubServer.start().httpBase() + "/forum";

    /** Opens the page as openBaseWeb asks; the test binds the page to the SDK's service as the OS does. */
    private GAForumWebActivity open() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric does not bind services on its own; registering the service's binder for its
        // ComponentName and having bindService call onServiceConnected directly lets the page
        // connect within the test.
        app.setComponentNameAndServiceForBindService(new ComponentName(activity, MainProHandleRemoteService.class),
                Robolectric.setupService(MainProHandleRemoteService.class).onBind(null));
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        IZTLibBase.getInstance().openBaseWeb(url);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final GAForumWebActivity page = Robolectric.buildActivity(GAForumWebActivity.class, intent).setup().get();
        // The main looper is idled until the connection has set the interface.
        await(() -> page.webAidlInterface != null);
        return page;
    }

    private View view(Activity page, String name) {
        return page.findViewById(ResourceUtil.getId(page, name));
    }

    @Test
    public void forumPageSendsLogEventAndWebClose() throws Exception {
        init("5242");
        GAForumWebActivity page = open();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("5242", page.gameId);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());

        // logEvent sends what 81 of type logEvent with the JSON as msg.data and finishes the page;
        // rechecking after the finish shows that no further message, such as webClose, followed.
        page.logEvent("{\"event\":\"like\"}");
        JSONObject json = (JSONObject) last(81)[2];
        assertEquals("logEvent", json.getString("type"));
        assertEquals("{\"event\":\"like\"}", json.getJSONObject("msg").getString("data"));
        assertTrue(page.isFinishing());
        assertEquals("logEvent", ((JSONObject) last(81)[2]).getString("type"));

        page = open();
        // A fresh page is opened, because the previous one has finished; its back button sends
        // webClose with webType Forum.
        view(page, "evvenia_base_id_image_forum_web_back").performClick();
        json = (JSONObject) last(81)[2];
        assertEquals("webClose", json.getString("type"));
        assertEquals("Forum", json.getJSONObject("msg").getString("webType"));

        IZTLibBase.getUserInfo().set("config.forum_url", url);
        Map<String, String> map = new HashMap<>();
        map.put("type", "ZT");
        map.put("avatarid", "17");
        // With config.forum_url set, funLogin of type ZT starts the page at that address plus
        // query parameters: here path /forum, avatarid 17 and game_id 5242.
        IZTLibBase.getInstance().funLogin(map);
        Uri forum = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra(GAForumWebActivity.WEB_URL));
        assertEquals("/forum", forum.getPath());
        assertEquals("17", forum.getQueryParameter("avatarid"));
        assertEquals("5242", forum.getQueryParameter("game_id"));
        IZTLibBase.getUserInfo().set("config.forum_url", null);
    }

    @Test
    public void unknownForumEventOnlyAnswersTheCallback() throws Exception {
        init("5242");
        GAForumWebActivity page = open();
        int before = messages.size();
        final Object[] result = new Object[3];
        // An unknown action, share, only has its callback answered with code 1, the action name
        // and null JSON; no listener message is sent and the page stays open.
        page.webAidlInterface.handleWebAction(1, "share", "{}", new IWebAidlCallback.Stub() {
            @Override
            public void onResult(int code, String action, String json) {
                result[0] = code;
                result[1] = action;
                result[2] = json;
            }
        });
        assertArrayEquals(new Object[]{1, "share", null}, result);
        assertEquals(before, messages.size());
        assertFalse(page.isFinishing());
    }

    @Test
    public void errorOfThePageShowsErrorPageAndIndexReloads() {
        init("5242");
        GAForumWebActivity page = open();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // The error layout is taken as the retry text's grandparent, and its visibility is
        // compared with the WebView's.
        View retry = (View) view(page, "evvenia_base_webview_retry_tv").getParent().getParent();

        // An error for a resource on another host leaves the page shown after it finishes.
        client.onReceivedError(page.webView, -2, "host lookup", "https://cdn.elsewhere.example/a.js");
        client.onPageFinished(page.webView, url);
        assertEquals(View.VISIBLE, page.webView.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());

        // An error for an address under the forum URL hides the WebView and shows the retry layout
        // once the page finishes.
        client.onReceivedError(page.webView, -2, "connect", url + "/list");
        client.onPageFinished(page.webView, url);
        assertEquals(View.GONE, page.webView.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The index button hides the error layout, and the WebView comes back when the next page
        // finishes.
        view(page, "evvenia_base_id_image_forum_web_index").performClick();
        assertEquals(View.GONE, retry.getVisibility());
        client.onPageFinished(page.webView, url);
        assertEquals(View.VISIBLE, page.webView.getVisibility());
    }

    @Test
    public void pageAfterAFailedOneIsShown() {
        init("5242");
        GAForumWebActivity page = open();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // After a failed load, starting a new page clears the failure, so that page is shown when
        // it finishes.
        client.onReceivedError(page.webView, -2, "connect", url);
        client.onPageFinished(page.webView, url);
        client.onPageStarted(page.webView, url + "/list", null);
        client.onPageFinished(page.webView, url + "/list");
        assertEquals(View.VISIBLE, page.webView.getVisibility());
    }

    @Test
    public void fileChooserGivesTheChosenFileOrNothing() {
        init("5242");
        GAForumWebActivity page = open();
        final Object[] chosen = new Object[1];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;

        // The chooser dialog's content holds a menu whose children, judging by what these tests
        // see, are camera at 0, gallery at 1 and cancel at 2.
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, callback, null);
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(1).performClick();
        // Gallery starts a chooser wrapping ACTION_GET_CONTENT, and the callback stays unanswered
        // until the result comes back with the picked URI as a one-element array.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertNull(chosen[0]);
        Uri photo = Uri.parse("content://media/photo/1");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, (Uri[]) chosen[0]);

        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, callback, null);
        menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(2).performClick();
        // Cancel answers the callback with an empty array rather than null once the looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((Uri[]) chosen[0]).length);
    }

    @Test
    public void cameraChoiceAsksPermissionThenTakesThePhotoThroughTheFileProvider() {
        init("5242");
        GAForumWebActivity page = open();
        final Object[] chosen = new Object[1];
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, value -> chosen[0] = value, null);
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        // This drains the activity the camera choice started, leaving the permission request with
        // code 104 to be checked.
        shadowOf(page).getNextStartedActivity();
        assertEquals(104, shadowOf(page).getLastRequestedPermission().requestCode);
        // A denied camera permission shows the no-camera toast.
        page.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(page.getString(ResourceUtil.getStringId(page, "evvenia_base_toast_no_camera_permission")), ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, ACTION_IMAGE_CAPTURE is started with an output URI from
        // the package's giantfileProvider authority; on RESULT_OK with no data, the callback gets
        // that file, temp.jpg.
        page.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(page.getPackageName() + ".giantfileProvider", out.getAuthority());
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("temp.jpg", ((Uri[]) chosen[0])[0].getLastPathSegment());

        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, value -> chosen[0] = value, null);
        menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        page.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A cancelled capture answers the callback with an empty array.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(0, ((Uri[]) chosen[0]).length);
    }
}
