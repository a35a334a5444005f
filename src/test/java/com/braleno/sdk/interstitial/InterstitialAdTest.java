/*
 * Drives InterstitialAd under Robolectric against the file-based server in stubs/server, where
 * each model's waterfall comes from ads/<id>.json, and checks the exact callback sequences a
 * Recorder hears. The tests set auto-load through AMSDK's static switch, advance the main looper
 * by hand, and count retries through log lines that ShadowLog captures.
 */
package com.braleno.sdk.interstitial;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.Recorder;
import com.braleno.sdk.models.AdModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private final Recorder app = new Recorder();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A file: base URL makes AMSDK.request read networks.json and ads/<id>.json from disk;
        // waiting for "adnet" also means that read has ended before any test re-inits.
        Recorder.init("file:" + new File("stubs/server").getAbsolutePath());
    }

    private InterstitialAd load(String id, boolean autoLoad) throws Exception {
        AMSDK.setAutoLoad(autoLoad);
        AdModel model = new AdModel(id, id);
        AMSDK.setListener(model, app);
        InterstitialAd ad = new InterstitialAd(model);
        ad.load(activity);
        return ad;
    }

    private int retries(String id) {
        int retries = 0;
        // Counts log lines under the ad's tag that announce a second attempt; ShadowLog keeps
        // every line logged during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd (" + id + ")")) {
            retries += item.msg.contains("will make second attempt") ? 1 : 0;
        }
        return retries;
    }

    @Test
    public void loadPassesOverBrokenNetworksToOneThatFills() throws Exception {
        InterstitialAd ad = load("interstitial", true);
        app.await("onLoaded");
        assertEquals(asList("onLoaded()"), app.heard);
        assertTrue(ad.isAdReady());
    }

    @Test
    public void loadPassesOverNetworkNotSetUpOnPanel() throws Exception {
        File ads = folder.newFolder("ads");
        // A waterfall whose only entry is adnet with placement "p", which the AdnetInterstitial
        // used here fills because the placement is named.
        Files.write(new File(ads, "plain.json").toPath(), "{\"networks\":[{\"name\":\"adnet\",\"placement\":\"p\"}]}".getBytes("UTF-8"));
        // The temp root has no networks.json, so the read fails and the freshly cleared name set
        // stays empty.
        AMSDK.init("file:" + folder.getRoot().getAbsolutePath());
        load("plain", false);
        app.await("onFailed");
        // With adnet missing from the names, the one entry is expected to be passed over and the
        // whole load to fail.
        assertEquals(asList("onFailed(No network could load the ad)"), app.heard);
    }

    @Test
    public void showFiresShownClickedCompletedClosedThenLoadsAgain() throws Exception {
        Recorder.Rewarded app = new Recorder.Rewarded();
        AMSDK.setAutoLoad(true);
        AdModel model = new AdModel("rewarded", "Rewarded video");
        AMSDK.setListener(model, app);
        // There is no load call: show on a fresh ad is expected to load first, as the leading
        // onLoaded in the list below shows.
        InterstitialAd ad = new InterstitialAd(model);
        ad.show(activity);
        app.await("onShowed");
        assertTrue(ad.isDisplayed());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("rewarded-main", text.getText().toString());
        text.performClick();
        // Dismissing reports a completed close, which gives onCompleted and then onClosed; with
        // auto-load on, a new load follows.
        dialog.dismiss();
        app.await("onLoaded");
        assertEquals(asList("onLoaded(coins, 10)", "onShowed()", "onClicked()", "onCompleted(coins, 10)", "onClosed()",
                "onLoaded(coins, 10)"), app.heard);
        assertTrue(ad.isAdReady());
    }

    @Test
    public void failureIsRetriedOnceThenReported() throws Exception {
        load("nofill", true);
        app.await("onFailed");
        assertEquals(asList("onFailed(No network could load the ad)"), app.heard);
        // Exactly one retry is logged before the single failure reaches the app.
        assertEquals(1, retries("nofill"));
    }

    @Test
    public void failureIsReportedAtOnceWithAutoLoadOff() throws Exception {
        InterstitialAd ad = load("unknown", false);
        app.await("onFailed");
        assertEquals(1, app.heard.size());
        // The prefix is BaseAd's request-failure message, so the server request itself fails for
        // this id.
        assertTrue(app.heard.get(0).startsWith("onFailed(Ad request failed: "));
        assertEquals(0, retries("unknown"));
        ad.show(activity);
        // Asserted without idling, so the not-ready failure must be delivered during show itself.
        assertEquals("onFailed(Ad is not ready)", app.heard.get(1));
    }

    @Test
    public void dispatchPendingReplaysNotReadyFailureHeldBackWhileLoading() throws Exception {
        AMSDK.setAutoLoad(false);
        AdModel model = new AdModel("interstitial", "Shown early");
        InterstitialAd ad = new InterstitialAd(model);
        ad.load(activity);
        // Waits until the request thread has posted its result to the still-paused main looper.
        for (int i = 0; i < 1000 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs only that result, so the waterfall load has started but not finished when show is
        // called.
        shadowOf(getMainLooper()).runOneTask();
        ad.show(activity);
        AMSDK.setListener(model, app);
        ad.dispatchPending();
        assertEquals(asList("onFailed(Ad is not ready)"), app.heard);
    }

    @Test
    public void dispatchPendingReplaysHeldBackLoadAndFailure() throws Exception {
        AMSDK.setAutoLoad(true);
        AdModel loads = new AdModel("interstitial", "Held load");
        AdModel fails = new AdModel("unknown", "Held failure");
        InterstitialAd loaded = new InterstitialAd(loads);
        InterstitialAd failed = new InterstitialAd(fails);
        loaded.load(activity);
        failed.load(activity);
        for (int i = 0; i < 1000 && (!loaded.isAdReady() || failed.isLoading()); i++) {
            Recorder.idle();
        }
        AMSDK.setListener(loads, app);
        AMSDK.setListener(fails, app);
        Recorder.idle();
        // Both ads settled while no listener was set, and setting one later replays nothing by
        // itself.
        assertTrue(app.heard.isEmpty());
        // Two rounds of dispatch still give one entry per ad, so each held callback is replayed
        // only once.
        for (int i = 0; i < 2; i++) {
            loaded.dispatchPending();
            failed.dispatchPending();
        }
        assertEquals(2, app.heard.size());
        assertEquals("onLoaded()", app.heard.get(0));
        assertTrue(app.heard.get(1).startsWith("onFailed(Ad request failed: "));
    }
}
