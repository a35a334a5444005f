/*
 * Checks AdException equality: the cause is ignored, messages must match, and a subclass instance
 * never equals its base class.
 */
package com.braleno.sdk.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AdExceptionTest {

    @Test
    public void adExceptionsAreEqualByClassAndMessage() {
        assertEquals(new AdError("a", new RuntimeException()), new AdError("a"));
        assertNotEquals(new AdError("a"), new AdError("b"));
        assertNotEquals(new AdException("a"), new AdError("a"));
    }
}
