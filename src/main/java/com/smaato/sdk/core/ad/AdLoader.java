/*
 * Names the error kinds an ad load can end with, read through AdLoaderException.getErrorType.
 */
package com.smaato.sdk.core.ad;

public interface AdLoader {

    enum Error {
        BAD_REQUEST
    }
}
