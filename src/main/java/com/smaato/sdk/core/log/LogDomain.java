/*
 * Log domains; Logger uses the name as the Android log tag, so WIDGET logs under "WIDGET".
 */
package com.smaato.sdk.core.log;

public enum LogDomain {
    WIDGET
}
