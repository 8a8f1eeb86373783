/* Stand-in for the third-party sign-in service's callback: see MShareSDK. */
package com.evvenia.gup.sharesdk;

/**
 * Answer of a third-party sign-in: the login type code and the sign-in data on success.
 */
public interface MShareSDKCallback {
    void onSuccess(int actionId, String resultData);

    void onError(int code, String msg);

    void onCancel(int code, String msg);
}
