/* Stand-in for the share service's own share screen: a plain list of platforms, see MShareSDK. */
package com.evvenia.gup.sharesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a platform (1 = Wechat ... as GAShareType numbers them) and shares through it.
 */
public class ShareUIDelegate {
    private static final ShareUIDelegate instance = new ShareUIDelegate();

    public static ShareUIDelegate getInstance() {
        return instance;
    }

    public void shareWithUI(final Activity activity, final GAShareParams params, final int shareType) {
        final List<String> platforms = new ArrayList<>();
        for (int i = 1; GAShareType.getShareType(i) != null; i++) {
            platforms.add(GAShareType.getShareType(i));
        }
        new AlertDialog.Builder(activity).setItems(platforms.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MShareSDK.getInstance().doShare(activity, platforms.get(which), params, shareType);
            }
        }).show();
    }
}
