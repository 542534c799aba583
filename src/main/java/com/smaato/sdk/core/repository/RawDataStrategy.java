/*
 * A value with no fields that BannerLoadSpec carries for each load.
 */
package com.smaato.sdk.core.repository;

public final class RawDataStrategy {
}
