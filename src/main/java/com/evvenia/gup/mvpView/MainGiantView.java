package com.evvenia.gup.mvpView;

import org.json.JSONArray;
import org.json.JSONObject;

/** Guest login and the query of a phone number's accounts. */
public interface MainGiantView extends GuestLoginView {
    void onLoginQuerySuccess(JSONObject jsonObject, JSONArray jsonArray);

    void onLoginQueryFailure(int code, String content);

    void onLoginQueryVerificationImage(int code, JSONObject jsonObject);

    void onLoginQueryNetError(Throwable t);
}
