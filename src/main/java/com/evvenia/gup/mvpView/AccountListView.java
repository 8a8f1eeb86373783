package com.evvenia.gup.mvpView;

/** Guest login from the login-type list. */
public interface AccountListView extends GuestLoginView {
}
