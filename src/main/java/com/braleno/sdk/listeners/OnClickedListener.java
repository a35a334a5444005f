/*
 * Ad-click callback that an app listener may implement.
 */
package com.braleno.sdk.listeners;

public interface OnClickedListener extends AdListener {
    void onClicked();
}
