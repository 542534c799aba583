/*
 * Holds the publisher and ad space ids of a request, and can be made only through Builder.
 * Builder's chainable setters check nothing; build then insists on a non-empty publisher id, a
 * non-empty ad space id and a format. The built object keeps only the two ids.
 */
package com.smaato.sdk.core.ad;

public final class AdSettings {

    private final String publisherId;

    private final String adSpaceId;

    /**
     * Private, so every instance has passed build's check.
     */
    private AdSettings(Builder builder) {
        this.publisherId = builder.publisherId;
        this.adSpaceId = builder.adSpaceId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    /**
     * Each setter returns this for chaining, and a later call overwrites an earlier one. Values
     * are checked only in build.
     */
    public static final class Builder {
        private String publisherId;
        private String adSpaceId;
        private AdFormat adFormat;
        private AdDimension adDimension;
        private String mediationNetworkName;
        private String mediationNetworkSDKVersion;
        private String mediationAdapterVersion;

        public Builder setPublisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder setAdSpaceId(String adSpaceId) {
            this.adSpaceId = adSpaceId;
            return this;
        }

        public Builder setAdFormat(AdFormat adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        public Builder setAdDimension(AdDimension adDimension) {
            this.adDimension = adDimension;
            return this;
        }

        public Builder setMediationNetworkName(String mediationNetworkName) {
            this.mediationNetworkName = mediationNetworkName;
            return this;
        }

        public Builder setMediationNetworkSDKVersion(String mediationNetworkSDKVersion) {
            this.mediationNetworkSDKVersion = mediationNetworkSDKVersion;
            return this;
        }

        public Builder setMediationAdapterVersion(String mediationAdapterVersion) {
            this.mediationAdapterVersion = mediationAdapterVersion;
            return this;
        }

        public AdSettings build() {
            // An empty string counts as missing just as null does, so setAdSpaceId("") followed by
            // build throws IllegalStateException. adDimension and the mediation fields are not
            // required.
            if (publisherId == null || publisherId.isEmpty() || adSpaceId == null || adSpaceId.isEmpty()
                    || adFormat == null) {
                throw new IllegalStateException("publisherId, adSpaceId and adFormat are required");
            }
            return new AdSettings(this);
        }
    }
}
