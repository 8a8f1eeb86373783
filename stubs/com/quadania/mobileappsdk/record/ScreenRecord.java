/* Stand-in for the SDK's screen recorder (com.quadania.mobileappsdk.record): records nothing, hands upload shares to the share service (MShareSDK). */
package com.quadania.mobileappsdk.record;

import android.app.Activity;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

public class ScreenRecord {
    /** Shares the recording's parameters through the platform numbered as GAShareType numbers them, from the SDK's activity. */
    public static void shareRecordVideo(int platform, GAShareParams params) {
        MShareSDK.getInstance().doShare((Activity) IZTLibBase.getInstance().getContext(), GAShareType.getShareType(platform), params,
                GAShareType.GAShareTypeUploadShare);
    }
}
