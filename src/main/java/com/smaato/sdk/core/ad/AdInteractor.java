/*
 * Collects state listeners for an ad in a CopyOnWriteArrayList, which lets listeners be added
 * while another thread iterates; a listener added twice is held twice.
 */
package com.smaato.sdk.core.ad;

import com.smaato.sdk.core.util.StateMachine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdInteractor {

    private final List<StateMachine.Listener<AdStateMachine.State>> stateListeners = new CopyOnWriteArrayList<>();

    public void addStateListener(StateMachine.Listener<AdStateMachine.State> listener) {
        stateListeners.add(listener);
    }
}
