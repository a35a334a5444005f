/*
 * Bridges the Adnet interstitial's callbacks to AdapterListener, creating a new interstitial with
 * the entry's placement on each load. Load success goes through notifyLoaded; the adapter never
 * sets its own loaded mark and leaves markLoaded to its owner.
 */
package com.braleno.sdk.adapters;

import android.app.Activity;

import com.adnet.sdk.AdnetInterstitial;
import com.braleno.sdk.errors.AdError;
import com.braleno.sdk.models.AdResponse;

public class AdnetAdapter extends MediationAdapter implements AdnetInterstitial.Listener {

    private AdnetInterstitial interstitial;

    public AdnetAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void load(Activity activity) {
        interstitial = new AdnetInterstitial(getNetworkConfig().placement, this);
        interstitial.load();
    }

    @Override
    public void show(Activity activity) {
        interstitial.show(activity);
    }

    @Override
    public void destroy() {
        // Null when load has never run.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    @Override
    public void onLoaded() {
        notifyLoaded();
    }

    @Override
    public void onFailed(String reason) {
        // The network's reason string becomes the AdError message unchanged.
        listener.onFailed(this, new AdError(reason));
    }

    @Override
    public void onShown() {
        listener.onShown(this);
    }

    @Override
    public void onClicked() {
        listener.onClicked(this);
    }

    @Override
    public void onClosed(boolean completed) {
        // Completed goes first: the close starts the next load and makes this adapter stale
        if (completed) {
            listener.onCompleted(this);
        }
        listener.onClosed(this);
    }
}
