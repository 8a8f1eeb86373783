package com.evvenia.gup.view.layout;

import android.content.Context;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Picks the login page's layout: 0 the login page, 1 the saved-accounts page with none saved, 2 with
 * saved accounts. The login page gets the phone field when phone login (type "2") is configured.
 */
public class AccountLayoutService {
    public int getLayoutId(Context context, int page, String[] resourceConfigList) {
        if (page == 2) {
            return ResourceUtil.getLayoutId(context, "evvenia_gup_layout_switch_account");
        }
        return ResourceUtil.getLayoutId(context, checkIsConfigMobile(resourceConfigList)
                ? "evvenia_gup_layout_index_mobile" : "evvenia_gup_layout_index");
    }

    public static boolean checkIsConfigMobile(String[] resourceConfigList) {
        if (resourceConfigList != null) {
            for (String type : resourceConfigList) {
                if ("2".equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
