/*
 * A Flow holds only its source callback, and subscribe hands the emitter straight to that source,
 * so nothing runs before a subscription. Every operator returns a new Flow whose source subscribes
 * to this one through a wrapping emitter, so a chain runs from the last Flow back to the first
 * source. Signals are forwarded without counting, so the source alone decides how many signals
 * follow and on which thread.
 */
package com.smaato.sdk.flow;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.fi.NullableSupplier;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

/**
 * A stream of at most one value; each subscription runs its source again.
 */
public final class Flow<T> implements Publisher<T> {

    public interface Emitter<T> {
        void onNext(T value);

        void onError(Throwable error);

        void onComplete();
    }

    /**
     * Carries the main and io executors given to the loader; no code in Flow reads them.
     */
    public static final class Executors {
        private final Executor main;
        private final Executor io;

        public Executors(Executor main, Executor io) {
            this.main = main;
            this.io = io;
        }

        public Executor main() {
            return main;
        }

        public Executor io() {
            return io;
        }
    }

    private final Consumer<Emitter<T>> source;

    private Flow(Consumer<Emitter<T>> source) {
        this.source = source;
    }

    public static <T> Flow<T> create(Consumer<Emitter<T>> source) {
        return new Flow<>(source);
    }

    /**
     * A throwing callable gives only onError, with no onComplete. Otherwise the value, which may
     * be null, is followed by onComplete.
     */
    public static <T> Flow<T> single(Callable<T> callable) {
        return create(emitter -> {
            final T value;
            try {
                value = callable.call();
            } catch (Exception e) {
                emitter.onError(e);
                return;
            }
            emitter.onNext(value);
            emitter.onComplete();
        });
    }

    /**
     * A null from the supplier skips onNext, so maybe(() -> null) signals only onComplete.
     */
    public static <T> Flow<T> maybe(NullableSupplier<T> supplier) {
        return create(emitter -> {
            Objects.onNotNull(supplier.get(), emitter::onNext);
            emitter.onComplete();
        });
    }

    public static Flow<Void> fromAction(Runnable action) {
        // Running the action through single sends any exception it throws to onError. A normal run
        // signals onComplete and never onNext.
        return create(emitter -> single(() -> {
            action.run();
            return null;
        }).subscribe(value -> emitter.onComplete(), emitter::onError));
    }

    public static <T> Flow<T> empty() {
        return create(Emitter::onComplete);
    }

    /**
     * Completes with the mapped publisher, or on its own when no value came.
     */
    public <R> Flow<R> flatMap(Function<? super T, ? extends Publisher<? extends R>> mapper) {
        return create(emitter -> {
            // Set once a value arrives. Upstream's completion is then not forwarded, because the
            // mapped publisher's own onComplete ends the stream and the downstream would otherwise
            // get a second one.
            final AtomicBoolean mapped = new AtomicBoolean();
            subscribe(emitter(value -> {
                mapped.set(true);
                // Calling the mapper inside single sends a throwing mapper to onError. The mapped
                // publisher then gets the downstream emitter itself, so its signals pass through
                // unchanged.
                single(() -> mapper.apply(value)).subscribe(publisher -> publisher.subscribe(emitter), emitter::onError);
            }, emitter::onError, () -> {
                if (!mapped.get()) {
                    emitter.onComplete();
                }
            }));
        });
    }

    public Flow<T> doOnNext(Consumer<? super T> action) {
        return peek(action, error -> { }, () -> { });
    }

    public Flow<T> doOnError(Consumer<Throwable> action) {
        return peek(value -> { }, action, () -> { });
    }

    public Flow<T> doOnComplete(Runnable action) {
        return peek(value -> { }, error -> { }, action);
    }

    public Flow<T> subscribeOn(Executor executor) {
        // Only the act of subscribing moves to the executor; signals arrive on whatever thread the
        // source emits from.
        return create(emitter -> executor.execute(() -> subscribe(emitter)));
    }

    public Flow<T> observeOn(Executor executor) {
        // Each signal becomes a separate task, so a serial executor such as a main-Looper Handler
        // keeps onNext ahead of onComplete.
        return create(emitter -> subscribe(emitter(value -> executor.execute(() -> emitter.onNext(value)),
                error -> executor.execute(() -> emitter.onError(error)), () -> executor.execute(emitter::onComplete))));
    }

    public void subscribe() {
        subscribe(value -> { }, error -> { });
    }

    public void subscribe(Consumer<? super T> onNext, Consumer<Throwable> onError) {
        subscribe(emitter(onNext, onError, () -> { }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void subscribe(Emitter<? super T> emitter) {
        // The unchecked cast is sound under erasure, since the emitter only ever receives values
        // of type T.
        source.accept((Emitter<T>) emitter);
    }

    private Flow<T> peek(Consumer<? super T> onNext, Consumer<Throwable> onError, Runnable onComplete) {
        // Each side effect runs before its signal is forwarded. A throwing side effect therefore
        // stops the forwarding, and the exception goes back to the caller of that emitter method.
        return create(emitter -> subscribe(emitter(value -> {
            onNext.accept(value);
            emitter.onNext(value);
        }, error -> {
            onError.accept(error);
            emitter.onError(error);
        }, () -> {
            onComplete.run();
            emitter.onComplete();
        })));
    }

    private static <T> Emitter<T> emitter(Consumer<? super T> onNext, Consumer<Throwable> onError, Runnable onComplete) {
        return new Emitter<T>() {
            public void onNext(T value) {
                onNext.accept(value);
            }

            public void onError(Throwable error) {
                onError.accept(error);
            }

            public void onComplete() {
                onComplete.run();
            }
        };
    }
}
