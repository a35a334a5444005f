/*
 * Ad-closed callback that an app listener may implement.
 */
package com.braleno.sdk.listeners;

public interface OnClosedListener extends AdListener {
    void onClosed();
}
