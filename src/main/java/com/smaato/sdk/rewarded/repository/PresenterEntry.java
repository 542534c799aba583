/*
 * Pairs a presenter with a PresenterStateListener; only the presenter can be read back.
 */
package com.smaato.sdk.rewarded.repository;

final class PresenterEntry<T> {

    private final T presenter;

    private final PresenterStateListener listener;

    PresenterEntry(T presenter, PresenterStateListener listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    T getPresenter() {
        return presenter;
    }
}
