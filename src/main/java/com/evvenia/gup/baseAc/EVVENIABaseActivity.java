/*
 * Gives every login screen one lifecycle: onCreate makes and attaches the presenter, then sets the
 * layout, then calls initView and initData, so both hooks can already use getPresenter and the
 * views. onDestroy closes the dialog, stops the SMS countdown and detaches the presenter. Each
 * screen keeps one progress dialog, one countdown and one last-tap record, and reuses them. A
 * third-party sign-in first passes the storage check, then goes to MShareSDK with
 * mMShareSDKCallback, whose success shows the dialog and hands the platform data to
 * thirdLoginBase. Subclasses join the login flow by overriding permissionGranted and
 * thirdLoginBase.
 */
package com.evvenia.gup.baseAc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.view.TipsDialog;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;

/**
 * Base of the login screens: the layout (0 for none), the presenter attached to the screen, the
 * progress dialog, toasts, the permission check before a login and the third-party sign-in.
 */
public abstract class EVVENIABaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends Activity implements MvpView {
    protected static final int GIANT_SWITCH_UPDATE_UI = 1001;
    /** Login types shown, in order, from the config's login_button_list ("2|0|1" when unset). */
    protected String[] resourceConfigList;
    /**
     * Set to this activity in onCreate, so it is null until then.
     */
    protected Context mContext;
    /**
     * Created once in onCreate and detached in onDestroy.
     */
    private P presenter;
    /**
     * Made on the first showDialog and reused after that, so it is null until a dialog has been
     * asked for.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds at most one running countdown, because sendCaptchaSucc cancels the old one before it
     * starts a new one.
     */
    private GiantCountTimer countTimer;
    /**
     * This pair is shared by all views of the screen. Taps on view A, then B, then A within 500 ms
     * are not a repeat, because the tap on B replaces the id.
     */
    private int lastClickId;
    private long lastClickTime;

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The presenter is attached before the layout and the hooks, so initView and initData may
        // already call getPresenter. The cast is unchecked, so a subclass must implement its own
        // V.
        presenter = createPresenter();
        presenter.attachView((V) this);
        int layout = setLayout();
        if (layout != 0) {
            setContentView(layout);
        }
        // Runs after setContentView, so findViewById and findCastViewById already find the
        // layout's views.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed before the window goes, so a showing dialog does not outlive its
        // activity.
        dismissDialog();
        if (countTimer != null) {
            countTimer.cancel();
        }
        // After this the presenter reports the view as detached, so its callbacks drop server
        // answers that come in late.
        presenter.detachView(false);
    }

    public P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findCastViewById(String name) {
        // The name is a resource id name that is looked up at run time. The cast is unchecked, so
        // asking for the wrong type fails where the result is assigned.
        return (T) findViewById(ResourceUtil.getId(this, name));
    }

    protected void initConfig() {
        // The list is parsed only once per screen, so later calls keep the first list.
        if (resourceConfigList == null) {
            String config = IZTLibBase.getUserInfo().get("config.login_button_list");
            // The pipe is escaped because the pattern is a regex. For example, "2|0|1" gives
            // ["2","0","1"].
            resourceConfigList = RegexUtils.getSplits(TextUtils.isEmpty(config) ? "2|0|1" : config, "\\|");
        }
    }

    public void showDialog() {
        showDialog(true);
    }

    public void showDialog(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // This is set on every call, so showDialog(false) makes the reused dialog non-cancelable
        // until the next showDialog(true).
        progressDialog.setCancelable(cancelable);
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        // Null or empty messages are skipped, so callbacks can pass on a missing server message
        // without a blank toast.
        if (!TextUtils.isEmpty(msg)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, msg);
        }
    }

    public void showNetError(Throwable t) {
        // Whatever the throwable is, the same string resource is shown.
        showToast(ResourceUtil.getStringForResName(this, "evvenia_gup_toast_net_error"));
    }

    /** A second tap on the same view within half a second. */
    protected boolean checkDoubleClick(int id) {
        // Uptime is not moved by clock changes. Example: a tap on id 5 at 1000 ms and another at
        // 1400 ms gives 400 < 500, so true. The time is updated even on a repeat, so taps 400 ms
        // apart keep counting as repeats.
        long now = SystemClock.uptimeMillis();
        boolean repeated = id == lastClickId && now - lastClickTime < 500;
        lastClickId = id;
        lastClickTime = now;
        return repeated;
    }

    /** Asks for storage; the login goes on whether it is granted or not. */
    protected void checkLoginPermission() {
        // permissionGranted runs whether the request is granted or refused.
        withStoragePermission(new Runnable() {
            @Override
            public void run() {
                permissionGranted();
            }
        });
    }

    private void withStoragePermission(final Runnable next) {
        // The request is skipped only when both groups are granted. Otherwise storage is asked
        // for.
        if (PermissionUtils.isGranted("android.permission-group.STORAGE", "android.permission-group.PHONE")) {
            next.run();
        } else {
            // The grant listener and the deny listener both run next, so the login goes on either
            // way.
            PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    next.run();
                }
            }, new PermissionHelper.OnPermissionDeniedListener() {
                @Override
                public void onPermissionDenied() {
                    next.run();
                }
            });
        }
    }

    protected void permissionGranted() {
    }

    /** Counts down the SMS code's lock (60 s unless the server gives one) on the resend link. */
    protected void sendCaptchaSucc(long lockTime, TextView textView, GiantCountTimer.TimeOverNotify notify) {
        if (countTimer != null) {
            countTimer.cancel();
        }
        // lockTime is in seconds. Example: 0 gives 60 × 1000 = 60000 ms, and 30 gives 30000 ms.
        // The timer then ticks every 1000 ms.
        countTimer = new GiantCountTimer((lockTime > 0 ? lockTime : 60) * 1000, textView, notify);
        countTimer.start();
    }

    protected void onCheckSupport(int code, String content) {
        onCheckSupport(code, content, false);
    }

    /**
     * The server refused the account until customer support has seen it (412): its message in a
     * dialog; with toSwitch the saved accounts open when it closes.
     */
    protected void onCheckSupport(int code, String content, final boolean toSwitch) {
        // A one-element array is used because the callback is built inside the dialog's own
        // constructor call, and a plain local variable could not be used inside its own
        // initializer.
        final TipsDialog[] dialog = new TipsDialog[1];
        dialog[0] = new TipsDialog(this, content, null,
                getString(ResourceUtil.getStringId(this, "evvenia_gup_string_dialog_ok")),
                new TipsDialog.TipsDialogCallBack() {
                    @Override
                    public void onClickLeft() {
                        dialog[0].dismiss();
                    }

                    @Override
                    public void onClickRight() {
                        dialog[0].dismiss();
                        // Only the right-hand button can open the saved accounts. The left one
                        // only closes the dialog.
                        if (toSwitch) {
                            startActivity(new Intent(EVVENIABaseActivity.this, AccountSwitchActivity.class));
                            // The screen finishes, so Back does not return to the refused login.
                            finish();
                        }
                    }
                });
        // The dialog is not cancelable, so it can only be closed with one of its buttons.
        dialog[0].setCancelable(false);
        dialog[0].show();
    }

    /** Third-party sign-in with the named platform; its data then logs in on the account server. */
    public void wechatAndQQPermissionLogin(final String platformName) {
        withStoragePermission(new Runnable() {
            @Override
            public void run() {
                MShareSDK.getInstance().doLogin(EVVENIABaseActivity.this, platformName, mMShareSDKCallback);
            }
        });
    }

    /**
     * Gets the platform's actionId and data after the progress dialog has been shown. An override
     * sends them on to the server and closes the dialog.
     */
    protected void thirdLoginBase(int actionId, String data) {
    }

    /**
     * Every sign-in started by wechatAndQQPermissionLogin reports to this callback.
     */
    protected MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionId, String resultData) {
            showDialog();
            thirdLoginBase(actionId, resultData);
        }

        @Override
        public void onError(int code, String msg) {
            // An error or a cancel only shows the platform's message. An empty message shows
            // nothing.
            showToast(msg);
        }

        @Override
        public void onCancel(int code, String msg) {
            showToast(msg);
        }
    };
}
