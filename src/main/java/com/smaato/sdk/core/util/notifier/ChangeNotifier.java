/*
 * Keeps listeners in a copy-on-write set, so a listener is held at most once, and removing one
 * that is absent does nothing.
 */
package com.smaato.sdk.core.util.notifier;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChangeNotifier<T> {

    public interface Listener<T> {
    }

    private final Set<Listener<T>> listeners = new CopyOnWriteArraySet<>();

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }
}
