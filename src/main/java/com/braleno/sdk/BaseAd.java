/*
 * Fetches the waterfall for one ad model from the ad server on a background thread and keeps it as
 * a queue that subclasses drain one network at a time. requestAd marks a request pending, then
 * posts the outcome back to the main thread. On success it replaces the queue and calls
 * onRequestStarted; on failure it calls onLoadFailed. In both cases the pending flag clears first,
 * so the hooks never see a pending request.
 */
package com.braleno.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braleno.sdk.errors.AdError;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdModel;
import com.braleno.sdk.models.AdResponse;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Asks the ad server for the waterfall of networks of one ad model and hands them out in order.
 */
public abstract class BaseAd {

    protected enum State {
        NOT_DEFINED, WAITING_RESPONSE_FROM_SERVER, WAITING_RESPONSE_FROM_PARTNER, READY_TO_DISPLAY, AD_IS_DISPLAYED, ERROR
    }

    private final AdModel model;
    /**
     * Refilled only on the main thread by the request callback; getNetwork removes from its head,
     * so each network is handed out once per response.
     */
    private final Queue<AdResponse.MediationNetwork> networks = new LinkedList<>();
    private volatile boolean requestPending;
    private volatile long lastRequestTime;

    protected BaseAd(AdModel model) {
        this.model = model;
    }

    protected abstract void onRequestStarted();

    protected abstract void onLoadFailed(AdError error);

    protected void requestAd(Activity activity) {
        requestPending = true;
        lastRequestTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches "/ads/<id>.json", e.g. id "rewarded" gives "/ads/rewarded.json"; a
                    // malformed body throws JSONException here and takes the failure path below.
                    final AdResponse response = new AdResponse(model, AMSDK.request("/ads/" + model.id + ".json"));
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            requestPending = false;
                            networks.clear();
                            networks.addAll(response.networks);
                            onRequestStarted();
                        }
                    });
                } catch (final Exception e) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            requestPending = false;
                            onLoadFailed(new AdError("Ad request failed: " + e.getMessage(), e));
                        }
                    });
                }
            }
        }).start();
    }

    protected boolean hasPendingRequest() {
        return requestPending;
    }

    protected long getLastRequestTime() {
        return lastRequestTime;
    }

    protected boolean hasNetworks() {
        return !networks.isEmpty();
    }

    protected AdResponse.MediationNetwork getNetwork() {
        // Null once the queue is empty.
        return networks.poll();
    }

    protected void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main thread and otherwise posts, so callers must not
        // assume the runnable has run when this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    protected AMError convertError(Exception e) {
        return new AMError(e.getMessage());
    }
}
