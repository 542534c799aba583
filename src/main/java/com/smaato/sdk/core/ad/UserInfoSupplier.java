/*
 * Hands out a new UserInfo on every get, never a shared or null one.
 */
package com.smaato.sdk.core.ad;

public class UserInfoSupplier {

    public UserInfo get() {
        return new UserInfo();
    }
}
