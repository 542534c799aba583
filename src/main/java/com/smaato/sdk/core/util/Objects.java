/*
 * Null helpers. requireNonNull returns its argument or throws NullPointerException with the given
 * message, and the one-argument form passes a null message. onNotNull runs its action only for a
 * non-null value.
 */
package com.smaato.sdk.core.util;

import com.smaato.sdk.core.util.fi.Consumer;

public final class Objects {

    private Objects() {
    }

    public static <T> T requireNonNull(T object) {
        return requireNonNull(object, null);
    }

    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    public static <T> void onNotNull(T object, Consumer<T> action) {
        if (object != null) {
            action.accept(object);
        }
    }
}
