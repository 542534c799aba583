/*
 * Holds the Listener type that state listeners implement, keyed by a State type.
 */
package com.smaato.sdk.core.util;

public final class StateMachine {

    public interface Listener<State> {
    }
}
