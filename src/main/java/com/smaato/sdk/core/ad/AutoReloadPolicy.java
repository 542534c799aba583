/*
 * A private main-Looper Handler holds the pending reload. Each start first clears it, so starting
 * again replaces the old timer rather than adding a second one, and stop cancels it.
 */
package com.smaato.sdk.core.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a reload action once, on the main looper, after the interval in seconds. 0 or less is off.
 */
public class AutoReloadPolicy {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile int autoReloadInterval;

    public int getAutoReloadInterval() {
        return autoReloadInterval;
    }

    public void setAutoReloadInterval(int autoReloadIntervalInSec) {
        this.autoReloadInterval = autoReloadIntervalInSec;
    }

    public void startWithAction(Runnable action) {
        stopTimer();
        if (action != null && autoReloadInterval > 0) {
            // Multiplying by 1000L gives the delay as a long in milliseconds, e.g. 30 gives 30000,
            // with no int overflow.
            handler.postDelayed(action, autoReloadInterval * 1000L);
        }
    }

    public void stopTimer() {
        handler.removeCallbacksAndMessages(null);
    }
}
