/*
 * The ad format that AdSettings.Builder requires before it builds; DISPLAY is the only value.
 */
package com.smaato.sdk.core.ad;

public enum AdFormat {
    DISPLAY
}
