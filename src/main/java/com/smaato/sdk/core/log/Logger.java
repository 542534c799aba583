/*
 * Writes errors at error level to the Android log, tagged with the domain's name.
 */
package com.smaato.sdk.core.log;

import android.util.Log;

public class Logger {

    public void error(LogDomain domain, String message, Throwable throwable) {
        Log.e(domain.name(), message, throwable);
    }
}
