/*
 * Carries one banner load's publisher, ad space, raw-data strategy and size as an AdLoadSpec, the
 * form in which AdRepository.loadAd receives them; nothing is checked on construction.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.repository.AdLoadSpec;
import com.smaato.sdk.core.repository.RawDataStrategy;

final class BannerLoadSpec implements AdLoadSpec {

    final String publisherId;

    final String adSpaceId;

    final RawDataStrategy rawDataStrategy;

    final BannerAdSize adSize;

    BannerLoadSpec(String publisherId, String adSpaceId,
                   RawDataStrategy rawDataStrategy, BannerAdSize adSize) {
        this.publisherId = publisherId;
        this.adSpaceId = adSpaceId;
        this.rawDataStrategy = rawDataStrategy;
        this.adSize = adSize;
    }
}
