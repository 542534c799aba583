/*
 * Answers each load at once with a new presenter whose creative id is publisher and ad space
 * joined by a slash, with a random session id.
 */
package com.smaato.sdk.stubs;

import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.repository.AdLoadSpec;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;

import java.util.UUID;

/**
 * Stand-in for the ad service, as the ad server and the rendering of creatives can't be had here: a
 * presenter per load, its creative id from the request's publisher and ad space, a fresh session id.
 */
public final class StubAdRepository implements AdRepository {

    @Override
    public Publisher<StubPresenter> loadAd(AdLoadSpec loadSpec, AdRequest adRequest) {
        return Flow.single(() -> new StubPresenter(
                adRequest.adSettings.getPublisherId() + "/" + adRequest.adSettings.getAdSpaceId()));
    }

    public static final class StubPresenter implements RewardedAdPresenter {

        private final String creativeId;
        private final String sessionId = UUID.randomUUID().toString();
        private final AdInteractor adInteractor = new AdInteractor();
        public volatile boolean released;

        StubPresenter(String creativeId) {
            this.creativeId = creativeId;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public String getCreativeId() {
            return creativeId;
        }

        @Override
        public void release() {
            released = true;
        }

        @Override
        public AdInteractor getAdInteractor() {
            return adInteractor;
        }
    }
}
