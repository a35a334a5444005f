/*
 * What listeners see of an adapter: its network and its load, show and click marks.
 */
package com.braleno.sdk.adapters;

import com.braleno.sdk.models.AdResponse;

public interface AdapterAd {
    AdResponse.MediationNetwork getNetworkConfig();

    String getNetworkName();

    void markLoaded();

    void markShown();

    void markClicked();
}
