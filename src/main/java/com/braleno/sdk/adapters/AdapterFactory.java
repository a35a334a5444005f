/*
 * Picks the adapter class for a waterfall entry by the entry's network name.
 */
package com.braleno.sdk.adapters;

import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.NetworkType;

public final class AdapterFactory {

    private AdapterFactory() {
    }

    /** The adapter of the network's type, or null for a type this SDK has no adapter for. */
    public static MediationAdapter create(AdapterListener listener, AdResponse.MediationNetwork network) {
        // fromName ignores case, so "AdNet" also maps here; a null or unlisted name gives UNKNOWN
        // and thus null.
        if (NetworkType.fromName(network.name) == NetworkType.ADNET) {
            return new AdnetAdapter(listener, network);
        }
        return null;
    }
}
