/*
 * One volatile slot for the key-value pairs that reach the next request. It is null until set, and
 * each set replaces the old value rather than merging with it.
 */
package com.smaato.sdk.core.ad;

import com.smaato.sdk.core.KeyValuePairs;

public class SharedKeyValuePairsHolder {

    private volatile KeyValuePairs keyValuePairs;

    public KeyValuePairs getKeyValuePairs() {
        return keyValuePairs;
    }

    public void setKeyValuePairs(KeyValuePairs keyValuePairs) {
        this.keyValuePairs = keyValuePairs;
    }
}
