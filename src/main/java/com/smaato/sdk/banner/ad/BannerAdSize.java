/*
 * Maps each banner size to the AdDimension that ad settings carry; the constant names are what
 * -Dsize takes in BannerExample.
 */
package com.smaato.sdk.banner.ad;

import com.smaato.sdk.core.ad.AdDimension;

public enum BannerAdSize {
    XX_LARGE_320x50(AdDimension.XX_LARGE),
    MEDIUM_RECTANGLE_300x250(AdDimension.MEDIUM_RECTANGLE),
    LEADERBOARD_728x90(AdDimension.LEADERBOARD);

    public final AdDimension adDimension;

    BannerAdSize(AdDimension adDimension) {
        this.adDimension = adDimension;
    }
}
