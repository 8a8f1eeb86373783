package com.evvenia.gup.presenter;

import com.evvenia.gup.mvpView.AccountListView;

/** The login-type list offers the guest login. */
public class AccountListPresenter extends GuestLoginPresenter<AccountListView> {
}
