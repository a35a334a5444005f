/*
 * Parses a server reply of the form {"networks":[{...}, ...]} into waterfall entries in array
 * order, each tied to the ad model it was fetched for.
 */
package com.braleno.sdk.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {

    public final List<MediationNetwork> networks = new ArrayList<>();

    public AdResponse(AdModel adModel, String json) throws JSONException {
        // A missing "networks" key or a non-object entry throws JSONException; an empty array
        // gives no entries.
        JSONArray array = new JSONObject(json).getJSONArray("networks");
        for (int i = 0; i < array.length(); i++) {
            networks.add(new MediationNetwork(adModel, array.getJSONObject(i)));
        }
    }

    public static class MediationNetwork {
        public final String name;
        public final String placement;
        public final String rewardName;
        public final String rewardAmount;
        public final AdModel adModel;

        MediationNetwork(AdModel adModel, JSONObject json) {
            this.adModel = adModel;
            // A missing key falls back to null rather than to an empty string.
            name = json.optString("name", null);
            placement = json.optString("placement", null);
            rewardName = json.optString("rewardName", null);
            rewardAmount = json.optString("rewardAmount", null);
        }

        public String getDescription() {
            // E.g. name "adnet", placement "p" and model "Example" give "adnet placement p for
            // Example".
            return name + " placement " + placement + " for " + adModel;
        }
    }
}
