/* Stand-in for the Tencent push service's manager (com.tencent.android.tpush): binds the device to an account. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    /** Keeps the account that pushes are bound to beside XGPushConfig's settings. */
    public static void bindAccount(Context context, String account) {
        XGPushConfig.put(context, "account", account);
    }
}
