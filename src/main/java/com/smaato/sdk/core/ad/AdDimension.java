/*
 * The ad dimensions that BannerAdSize maps its sizes onto.
 */
package com.smaato.sdk.core.ad;

public enum AdDimension {
    XX_LARGE,
    MEDIUM_RECTANGLE,
    LEADERBOARD
}
