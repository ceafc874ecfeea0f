package com.talverio.helpers;

import android.os.CountDownTimer;
import android.view.View;

/**
 * A list row's deal countdown. The row's adapter cancels it when it binds the row again, and the row
 * stops it when it leaves the window: taken out of the list, or with its screen closed.
 */
public class DealCountdown implements View.OnAttachStateChangeListener {

    public CountDownTimer timer;

    public DealCountdown(View row) {
        row.addOnAttachStateChangeListener(this);
    }

    /** Stops the running countdown, if there is one. */
    public void cancel() {
        if (timer != null) timer.cancel();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        cancel();
    }
}
