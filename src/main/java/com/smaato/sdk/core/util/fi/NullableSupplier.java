/*
 * A supplier whose get may return null; Flow.maybe then completes without a value.
 */
package com.smaato.sdk.core.util.fi;

public interface NullableSupplier<T> {

    T get();
}
