package com.quadania.mobileappsdk.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Full screen on notched screens: the page lays out into the notch, and the notch's height is what it
 * keeps clear.
 */
public class ZTNotchTools {
    private static final ZTNotchTools FULL_SCREEN_TOOLS = new ZTNotchTools();

    public static ZTNotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    /** Hides the status bar and lets the window use the notch's edge. */
    public void fullScreenDontUseStatus(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /** The notch's height in pixels: the cutout's inset when the window knows one, else the status bar's height. */
    public int getStatusHeight(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft());
            }
        }
        int resId = window.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? window.getContext().getResources().getDimensionPixelSize(resId) : 0;
    }
}
