/*
 * Shows a captcha fetched from the account server and passes the key and the typed answer to a
 * callback. onCreate loads a captcha at once, and tapping the captcha text loads a fresh one; each
 * load replaces the stored key. The OK button acts only once a key has arrived and the trimmed
 * answer is not empty. It then dismisses the dialog before calling the callback. A failed load
 * shows the server's message where the captcha text goes.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.net.ResponseCallback;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The captcha the account server asks for: it fetches one (a key and the text to type), and hands
 * the key and the typed answer back.
 */
public class GiantCaptchaDialog extends Dialog {
    private final Context context;
    /**
     * Optional; if it is never set, OK only closes the dialog.
     */
    private IGiantCaptchaBack mIGiantCaptchaBack;
    /**
     * Null until the first load succeeds, which keeps OK inert until then.
     */
    private String captchaKey;
    private TextView imageText;
    private EditText input;

    public GiantCaptchaDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));
        this.context = context;
    }

    public void setmIGiantCaptchaBack(IGiantCaptchaBack back) {
        this.mIGiantCaptchaBack = back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_layout_captcha_dialog"));
        imageText = findViewById(ResourceUtil.getId(context, "evvenia_gup_id_captcha_image"));
        input = findViewById(ResourceUtil.getId(context, "evvenia_gup_id_captcha_et"));
        imageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        findViewById(ResourceUtil.getId(context, "evvenia_gup_id_captcha_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = input.getText().toString().trim();
                if (TextUtils.isEmpty(answer) || captchaKey == null) {
                    return;
                }
                dismiss();
                if (mIGiantCaptchaBack != null) {
                    mIGiantCaptchaBack.onBack(captchaKey, answer);
                }
            }
        });
        loadCaptcha();
    }

    private void loadCaptcha() {
        GiantSdkApi.getInstance().post("/passport/captcha", new HashMap<String, String>(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String auth) {
                captchaKey = data.optString("key");
                // The "image" field is shown as text; an absent field shows as an empty string.
                imageText.setText(data.optString("image"));
            }

            @Override
            public void onFailure(int code, String message, JSONObject body) {
                // A failure with a body is shown the same way as one without.
                onFailure(code, message);
            }

            @Override
            public void onFailure(int code, String message) {
                imageText.setText(message);
            }

            // A verification reply to the captcha request itself is ignored, and the previous text
            // and key stay.
            @Override
            public void onVerification(int code, JSONObject body) {
            }
        });
    }

    public interface IGiantCaptchaBack {
        void onBack(String captchaKey, String captchaCode);
    }
}
