/*
 * A value type with no fields that AdRequest carries as its user info.
 */
package com.smaato.sdk.core.ad;

public final class UserInfo {
}
