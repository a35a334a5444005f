/*
 * Load callback carrying the reward name and amount as strings.
 */
package com.braleno.sdk.listeners;

public interface OnLoadedRewardListener extends AdListener {
    void onLoaded(String rewardName, String rewardAmount);
}
