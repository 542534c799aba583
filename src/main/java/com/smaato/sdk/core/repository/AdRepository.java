/*
 * Starts a load for a spec and a request and returns a Publisher, which emits the presenter or an
 * error.
 */
package com.smaato.sdk.core.repository;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.flow.Publisher;

public interface AdRepository {

    Publisher<? extends AdPresenter> loadAd(AdLoadSpec loadSpec, AdRequest adRequest);
}
