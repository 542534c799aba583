/*
 * A presenter that also exposes its AdInteractor, through which a repository can register state
 * listeners.
 */
package com.smaato.sdk.core.ad;

public interface RewardedAdPresenter extends AdPresenter {

    AdInteractor getAdInteractor();
}
