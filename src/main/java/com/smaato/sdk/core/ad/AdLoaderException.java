/*
 * Wraps the cause of a failed load together with its AdLoader.Error kind, so a handler can branch
 * on the kind rather than on the cause's class.
 */
package com.smaato.sdk.core.ad;

public class AdLoaderException extends Exception {

    private final AdLoader.Error errorType;

    public AdLoaderException(AdLoader.Error errorType, Exception cause) {
        super(cause);
        this.errorType = errorType;
    }

    public AdLoader.Error getErrorType() {
        return errorType;
    }
}
