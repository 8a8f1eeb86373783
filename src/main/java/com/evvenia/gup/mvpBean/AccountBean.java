package com.evvenia.gup.mvpBean;

import java.io.Serializable;

/**
 * A passport account as the server sends it and as the device saves it. accid, sign and entity are
 * the game login that the account was last converted into.
 */
public class AccountBean implements Serializable {
    public String uid;
    public String account;
    public String view_name;
    public int type;
    public String mobile;
    public String nationcode;
    public String stk;
    public String authCode;
    public int loginCount;
    public transient boolean commonUse;
    public String accid;
    public String sign;
    public String entity;

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getView_name() {
        return view_name;
    }

    public int getType() {
        return type;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNationcode() {
        return nationcode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public boolean isCommonUse() {
        return commonUse;
    }

    public void setCommonUse(boolean commonUse) {
        this.commonUse = commonUse;
    }
}
