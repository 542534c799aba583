/*
 * Holds the State type that AdInteractor's state listeners are typed by; the type has no
 * constants.
 */
package com.smaato.sdk.core.ad;

public final class AdStateMachine {

    public enum State {
    }
}
