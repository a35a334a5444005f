/*
 * Base checked exception whose instances are equal when they have the exact same class and equal
 * messages; the cause is ignored.
 */
package com.braleno.sdk.errors;

import java.util.Objects;

public class AdException extends Exception {

    public AdException(String message) {
        super(message);
    }

    public AdException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(getMessage(), ((AdException) o).getMessage());
    }

    @Override
    public int hashCode() {
        // Hashes the same two parts that equals compares, which keeps the two consistent.
        return Objects.hash(getClass(), getMessage());
    }
}
