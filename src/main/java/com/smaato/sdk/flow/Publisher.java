/*
 * Anything that can be subscribed with a Flow.Emitter; Flow and the results of AdRepository
 * implement it.
 */
package com.smaato.sdk.flow;

public interface Publisher<T> {
    void subscribe(Flow.Emitter<? super T> emitter);
}
