package com.evvenia.gup.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down the wait before another SMS code can be asked for, in seconds on the given view.
 */
public class GiantCountTimer extends CountDownTimer {
    private final TextView textView;
    private final TimeOverNotify timeOverNotify;

    public GiantCountTimer(long millisInFuture, TextView textView, TimeOverNotify timeOverNotify) {
        super(millisInFuture, 1000);
        this.textView = textView;
        this.timeOverNotify = timeOverNotify;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        if (timeOverNotify != null) {
            timeOverNotify.notify(0);
        }
    }

    public interface TimeOverNotify {
        void notify(long time);
    }
}
