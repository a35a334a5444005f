/*
 * The SDK's concrete ad error, with an optional cause; equality comes from AdException.
 */
package com.braleno.sdk.errors;

public class AdError extends AdException {

    public AdError(String message) {
        super(message);
    }

    public AdError(String message, Throwable cause) {
        super(message, cause);
    }
}
