package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

/** The account login turned into the game login (accid, sign), or the code it failed with. */
public interface LoginConvertView extends MvpView {
    void loginConvertSuccess();

    void loginConvertFailure(int code);
}
