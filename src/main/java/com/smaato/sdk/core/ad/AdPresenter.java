/*
 * A loaded ad as the loader sees it: its session and creative ids, and release for when it is
 * dropped.
 */
package com.smaato.sdk.core.ad;

public interface AdPresenter {

    String getSessionId();

    String getCreativeId();

    void release();
}
