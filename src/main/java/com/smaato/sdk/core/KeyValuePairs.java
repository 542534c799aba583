/*
 * A value type with no fields; the tests compare instances only by identity.
 */
package com.smaato.sdk.core;

public final class KeyValuePairs {
}
