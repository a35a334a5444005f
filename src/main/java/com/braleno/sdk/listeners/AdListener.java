/*
 * Marker type for app listeners; AMSDK stores one per ad model.
 */
package com.braleno.sdk.listeners;

public interface AdListener {
}
