/*
 * Owns one ChangeNotifier for network state, so every caller of the getter gets the same notifier
 * instance.
 */
package com.smaato.sdk.core.network;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

public class NetworkStateMonitor {

    private final ChangeNotifier<Boolean> networkStateChangeNotifier = new ChangeNotifier<>();

    public ChangeNotifier<Boolean> getNetworkStateChangeNotifier() {
        return networkStateChangeNotifier;
    }
}
