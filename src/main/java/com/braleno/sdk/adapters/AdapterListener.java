/*
 * Callbacks an adapter sends to its owner, each passing the adapter itself, so one listener can
 * serve several adapters.
 */
package com.braleno.sdk.adapters;

import com.braleno.sdk.errors.AdError;

public interface AdapterListener {
    void onLoaded(AdapterAd ad);

    void onFailed(AdapterAd ad, AdError error);

    void onShown(AdapterAd ad);

    void onClicked(AdapterAd ad);

    void onClosed(AdapterAd ad);

    void onCompleted(AdapterAd ad);
}
