/* Stand-in for the Tencent push service's registration result (com.tencent.android.tpush); the receiver ignores it. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
