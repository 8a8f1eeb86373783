package com.evvenia.gup.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * The title bar of the login screens: its text and its back button (no caller asks for a close button).
 */
public class GupTitleViewUtils {
    public static void setViewTitle(Activity activity, String title) {
        setViewTitle(activity, title, false, null, null);
    }

    public static void setViewTitle(Activity activity, String title, boolean showBack, final GupButtonBack back, final GupButtonBack close) {
        TextView titleView = activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_title_tv"));
        if (titleView != null) {
            titleView.setText(title);
        }
        setButton(activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_title_back")), showBack, back);
    }

    /** The login page: a back button only when it was opened from another login page. */
    public static void setViewIndexTitle(final Activity activity, boolean showBack) {
        setButton(activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_title_back")), showBack, new GupButtonBack() {
            @Override
            public void backSuccess() {
                activity.finish();
            }
        });
    }

    private static void setButton(View button, boolean show, final GupButtonBack callBack) {
        if (button == null) {
            return;
        }
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.backSuccess();
                }
            }
        });
    }

    public interface GupButtonBack {
        void backSuccess();
    }
}
