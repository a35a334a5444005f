/*
 * Fixed-message error for a waterfall in which no network loaded.
 */
package com.braleno.sdk.errors;

public class NoNetworkException extends AdException {

    public NoNetworkException() {
        super("No network could load the ad");
    }
}
