/*
 * Runs code on the main thread and waits for it. When the caller is already on the main looper the
 * work runs inline; otherwise it is submitted through the injected executor and the caller blocks
 * on a one-count CountDownLatch until the work signals completion.
 */
package com.smaato.sdk.banner.widget;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.NullableSupplier;
import com.smaato.sdk.flow.Flow;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper class searching an easy solution to operate with threads
 */
public class ThreadDispatcher {

    @NonNull
    private Executor executor;

    ThreadDispatcher(@NonNull Executor executor) {
        this.executor = executor;
    }

    @Nullable
    final <T> T supplyOnMainThread(@NonNull NullableSupplier<T> supplier) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return supplier.get();
        } else {
            // The AtomicReference carries the result back from the executor's thread, and the
            // latch wait makes it visible here.
            final AtomicReference<T> ref = new AtomicReference<>();
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            Flow.fromAction(() -> supplyAndSignal(ref, supplier, countDownLatch)).subscribeOn(executor).subscribe();

            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // Interruption abandons the wait and returns null, the same as a null result.
                return null;
            }
            return ref.get();
        }
    }

    private static <T> void supplyAndSignal(AtomicReference<T> ref, NullableSupplier<T> supplier, CountDownLatch countDownLatch) {
        ref.set(supplier.get());
        countDownLatch.countDown();
    }

    final boolean runOnMainThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return true;
        } else {
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            Flow.fromAction(runnable)
                    .subscribeOn(executor)
                    .doOnComplete(countDownLatch::countDown)
                    .subscribe();

            try {
                countDownLatch.await();
                return true;
            } catch (InterruptedException e) {
                // false tells the caller the wait was interrupted; the runnable may still run
                // later.
                return false;
            }
        }
    }
}
