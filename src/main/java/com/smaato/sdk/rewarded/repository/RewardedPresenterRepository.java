/*
 * Keeps rewarded ad presenters in a map keyed by a caller-supplied id. addPresenter registers a
 * new PresenterStateListener on the presenter's ad interactor and stores an entry built from the
 * presenter and that listener; getPresenter looks the id up. Both methods are synchronized on the
 * repository, so the map is used by one thread at a time.
 */
package com.smaato.sdk.rewarded.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.RewardedAdPresenter;

import java.util.HashMap;
import java.util.Map;

public class RewardedPresenterRepository {
    @NonNull
    private Map<String, PresenterEntry<RewardedAdPresenter>> presenterHolders = new HashMap<>();

    @Nullable
    public final synchronized RewardedAdPresenter getPresenter(@NonNull String presenterId) {
        // An unknown id returns null.
        final PresenterEntry<RewardedAdPresenter> presenterHolder = presenterHolders.get(presenterId);
        if (presenterHolder == null) {
            return null;
        }
        return presenterHolder.getPresenter();
    }

    @NonNull
    public final synchronized String addPresenter(@NonNull final RewardedAdPresenter presenter, @NonNull String presenterId) {
        final PresenterStateListener presenterStateListener = new PresenterStateListener(presenter) {

        };
        presenter.getAdInteractor().addStateListener(presenterStateListener);
        // An id already present has its entry overwritten; the given id is returned unchanged.
        presenterHolders.put(presenterId, new PresenterEntry<>(presenter, presenterStateListener));
        return presenterId;
    }
}
