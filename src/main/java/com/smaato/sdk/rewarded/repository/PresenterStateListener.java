/*
 * State-machine listener base that requires a non-null RewardedAdPresenter at construction;
 * RewardedPresenterRepository registers one per presenter on its ad interactor.
 */
package com.smaato.sdk.rewarded.repository;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.StateMachine;

/**
 * {@link StateMachine.Listener} that keeps a reference to the {@link RewardedAdPresenter} it observes.
 */
public abstract class PresenterStateListener implements StateMachine.Listener<AdStateMachine.State> {
    @NonNull
    private final RewardedAdPresenter presenter;

    PresenterStateListener(@NonNull final RewardedAdPresenter presenter) {
        // Fails at construction on a null presenter.
        this.presenter = Objects.requireNonNull(presenter);
    }
}
