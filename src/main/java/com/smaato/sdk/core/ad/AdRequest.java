/*
 * An immutable request that a load hands to AdRepository.loadAd, built through Builder from
 * settings, user info and key-value pairs. Only adSettings is required; userInfo and keyValuePairs
 * may stay null.
 */
package com.smaato.sdk.core.ad;

import com.smaato.sdk.core.KeyValuePairs;

public final class AdRequest {

    public final AdSettings adSettings;

    public final UserInfo userInfo;

    public final KeyValuePairs keyValuePairs;

    /**
     * Copies the builder's references, so later builder calls do not change a request already
     * built.
     */
    private AdRequest(Builder builder) {
        this.adSettings = builder.adSettings;
        this.userInfo = builder.userInfo;
        this.keyValuePairs = builder.keyValuePairs;
    }

    public static final class Builder {
        private AdSettings adSettings;
        private UserInfo userInfo;
        private KeyValuePairs keyValuePairs;

        public Builder setAdSettings(AdSettings adSettings) {
            this.adSettings = adSettings;
            return this;
        }

        public Builder setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setKeyValuePairs(KeyValuePairs keyValuePairs) {
            this.keyValuePairs = keyValuePairs;
            return this;
        }

        public AdRequest build() {
            // Checked only here, so the setters can be called in any order; a missing userInfo or
            // keyValuePairs passes.
            if (adSettings == null) {
                throw new IllegalStateException("adSettings is missing");
            }
            return new AdRequest(this);
        }
    }
}
