/*
 * Pairs each watched object with its action through a PhantomReference registered on a shared
 * queue. A daemon thread started in the constructor blocks on that queue and runs the action for
 * each reference the collector enqueues. The map keeps the references reachable, which they must
 * be to be enqueued. Because remove gives the action only once, each action runs once.
 */
package com.smaato.sdk.core.util.memory;

import com.smaato.sdk.core.util.Objects;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs an action once, on its own daemon thread, after the object it listens to is garbage collected.
 */
public class LeakProtection {

    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    private final Map<Reference<?>, Runnable> actions = new ConcurrentHashMap<>();

    public LeakProtection() {
        final Thread watcher = new Thread(this::watch, "LeakProtection");
        watcher.setDaemon(true);
        watcher.start();
    }

    public void listenToObject(Object object, Runnable action) {
        actions.put(new PhantomReference<>(object, queue), action);
    }

    private void watch() {
        try {
            while (true) {
                Objects.onNotNull(actions.remove(queue.remove()), Runnable::run);
            }
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so the thread ends with it still set.
            Thread.currentThread().interrupt();
        }
    }
}
