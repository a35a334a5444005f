/*
 * Base for network adapters: it keeps the waterfall entry and the load, show and click marks that
 * the owner sets, and from them answers whether the ad can be shown and whether it is too old. The
 * marks change only through the mark methods, and subclasses report network events to listener.
 */
package com.braleno.sdk.adapters;

import android.app.Activity;

import com.braleno.sdk.models.AdResponse;

/**
 * One network's ad in the waterfall, with the state its owner marks on it.
 */
public abstract class MediationAdapter implements AdapterAd {

    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long EXPIRY_MILLIS = 60 * 60 * 1000L;

    protected final AdapterListener listener;
    private final AdResponse.MediationNetwork network;
    private boolean loaded;
    private boolean shown;
    private boolean clicked;
    private long loadTime;

    public MediationAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        this.listener = listener;
        this.network = network;
    }

    public abstract void load(Activity activity);

    public abstract void show(Activity activity);

    public abstract void destroy();

    @Override
    public AdResponse.MediationNetwork getNetworkConfig() {
        return network;
    }

    @Override
    public String getNetworkName() {
        return network.name;
    }

    /**
     * Clears loaded and shown for a new attempt; clicked is kept.
     */
    public void markRequested() {
        loaded = false;
        shown = false;
    }

    @Override
    public void markLoaded() {
        loaded = true;
        loadTime = System.currentTimeMillis();
    }

    @Override
    public void markShown() {
        shown = true;
    }

    @Override
    public void markClicked() {
        clicked = true;
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public boolean isExpired() {
        // Never true before markLoaded; e.g. an ad loaded at 0 ms counts as expired from 3,600,001
        // ms on, since the check is strictly greater.
        return loaded && System.currentTimeMillis() - loadTime > EXPIRY_MILLIS;
    }

    public void notifyLoaded() {
        listener.onLoaded(this);
    }
}
