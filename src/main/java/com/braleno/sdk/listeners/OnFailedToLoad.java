/*
 * Load-failure callback; the AMError carries only a message.
 */
package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

public interface OnFailedToLoad extends AdListener {
    void onFailed(AMError error);
}
