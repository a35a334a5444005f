/*
 * Runs the SDK end to end against a server set by system properties, printing each callback. It
 * loads, waits for the first callback, and only if the ad became ready shows it, clicks its view
 * and dismisses it.
 */
package com.braleno.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.braleno.sdk.interstitial.InterstitialAd;
import com.braleno.sdk.models.AdModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An app, played under Robolectric: loads -Dmodel from -Dserver, shows it, clicks it and closes it. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder.init(System.getProperty("server", "http://localhost:8080"));
        AdModel model = new AdModel(System.getProperty("model", "interstitial"), "Example");
        Recorder.Rewarded app = new Recorder.Rewarded();
        app.print = true;
        AMSDK.setListener(model, app);
        InterstitialAd ad = new InterstitialAd(model);
        ad.load(activity);
        // Every callback name starts with "on", so this waits for the first one, whether load or
        // failure.
        app.await("on");
        if (ad.isAdReady()) {
            ad.show(activity);
            app.await("onShowed");
            // The ad's view is the first child of the dialog's content frame; clicking it and then
            // dismissing the dialog drive the click and close callbacks.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
            dialog.dismiss();
            app.await("onClosed");
        }
    }
}
