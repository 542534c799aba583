/*
 * Returns a new RawDataStrategy on every call; the arguments do not affect the result.
 */
package com.smaato.sdk.core.repository;

public class RawDataStrategyFactory {

    public RawDataStrategy create(String adSpaceId, AdRequestParams requestParams) {
        return new RawDataStrategy();
    }
}
