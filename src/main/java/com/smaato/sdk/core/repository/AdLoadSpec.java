/*
 * A marker type for what a repository needs to load one ad, such as BannerLoadSpec.
 */
package com.smaato.sdk.core.repository;

public interface AdLoadSpec {
}
