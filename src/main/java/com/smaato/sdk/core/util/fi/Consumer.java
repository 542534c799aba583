/*
 * A one-argument callback, used by Flow for values, errors and emitters.
 */
package com.smaato.sdk.core.util.fi;

public interface Consumer<T> {

    void accept(T t);
}
