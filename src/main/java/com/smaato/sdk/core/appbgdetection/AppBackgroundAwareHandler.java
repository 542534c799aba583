/*
 * Owns a main-Looper Handler; stop drops everything queued on that handler and on no other.
 */
package com.smaato.sdk.core.appbgdetection;

import android.os.Handler;
import android.os.Looper;

public class AppBackgroundAwareHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
