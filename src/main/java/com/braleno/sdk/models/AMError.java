/*
 * Message-only error handed to apps; toString returns the message itself, which may be null.
 */
package com.braleno.sdk.models;

public class AMError {

    public final String message;

    public AMError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
