/*
 * Test listener that implements every plain callback interface and records each call as text in
 * heard, so tests can compare exact sequences. The static helpers drive Robolectric's paused main
 * looper: init waits for the server's network names, idle runs posted tasks, and await repeats
 * idle until the expected callback is the latest one.
 */
package com.braleno.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.braleno.sdk.listeners.OnClickedListener;
import com.braleno.sdk.listeners.OnClosedListener;
import com.braleno.sdk.listeners.OnCompletedListener;
import com.braleno.sdk.listeners.OnFailedToLoad;
import com.braleno.sdk.listeners.OnLoadedListener;
import com.braleno.sdk.listeners.OnLoadedRewardListener;
import com.braleno.sdk.listeners.OnShowedListener;
import com.braleno.sdk.models.AMError;

import java.util.ArrayList;
import java.util.List;

/** An app's listener that notes, and prints when asked, each callback as a line such as "onClosed()". */
public class Recorder implements OnLoadedListener, OnFailedToLoad, OnShowedListener, OnClickedListener, OnClosedListener, OnCompletedListener {

    public final List<String> heard = new ArrayList<>();
    public boolean print;

    /** Inits the SDK and waits until it has read the networks set up on the server. */
    public static void init(String serverUrl) throws InterruptedException {
        AMSDK.init(serverUrl);
        // Polls up to 1000 × 10 ms, about ten seconds, and returns quietly on timeout, leaving
        // later assertions to fail.
        for (int i = 0; i < 1000 && !AMSDK.hasNetworkName("adnet"); i++) {
            Thread.sleep(10);
        }
    }

    /** Runs what is posted to the main looper, then lets the SDK's threads work a little. */
    public static void idle() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        // The sleep gives the SDK's background request threads time to post results for the next
        // idle.
        Thread.sleep(10);
    }

    /** Idles for at most ten seconds, until the last callback heard starts with the given text. */
    public void await(String callback) throws InterruptedException {
        // Only the latest entry counts, so an earlier match does not end the wait; e.g. after
        // "onLoaded()", await("onShowed") keeps idling. On timeout it returns without failing.
        for (int i = 0; i < 1000 && (heard.isEmpty() || !heard.get(heard.size() - 1).startsWith(callback)); i++) {
            idle();
        }
    }

    protected void hear(String line) {
        heard.add(line);
        if (print) {
            System.out.println(line);
        }
    }

    @Override
    public void onLoaded() {
        hear("onLoaded()");
    }

    @Override
    public void onFailed(AMError error) {
        hear("onFailed(" + error + ")");
    }

    @Override
    public void onShowed() {
        hear("onShowed()");
    }

    @Override
    public void onClicked() {
        hear("onClicked()");
    }

    @Override
    public void onClosed() {
        hear("onClosed()");
    }

    @Override
    public void onCompleted(String rewardName, String rewardAmount) {
        hear("onCompleted(" + rewardName + ", " + rewardAmount + ")");
    }

    /** An app's listener that takes the reward form of the load callback. */
    public static class Rewarded extends Recorder implements OnLoadedRewardListener {
        /**
         * The tests expect a Rewarded listener to hear only this reward form of the load callback,
         * e.g. onLoaded(coins, 10).
         */
        @Override
        public void onLoaded(String rewardName, String rewardAmount) {
            hear("onLoaded(" + rewardName + ", " + rewardAmount + ")");
        }
    }
}
