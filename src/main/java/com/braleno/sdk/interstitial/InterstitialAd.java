/*
 * Runs one interstitial ad placement through mediation. load stores the activity weakly and starts
 * a base-class request, and onRequestStarted then walks the mediation networks in tryLoadAd,
 * building an adapter for each until one loads. Adapter events come back through adapterListener,
 * which drops callbacks from any adapter that is no longer current and forwards the rest to the
 * app listener registered in AMSDK on the main thread. Errors go through handleError, which
 * retries once when auto loading is on. Load and failure results that find no matching listener
 * are held until dispatchPending replays them, and show can queue itself behind a load.
 */
package com.braleno.sdk.interstitial;

import android.app.Activity;
import android.os.Looper;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.BaseAd;
import com.braleno.sdk.adapters.AdapterAd;
import com.braleno.sdk.adapters.AdapterFactory;
import com.braleno.sdk.adapters.AdapterListener;
import com.braleno.sdk.adapters.MediationAdapter;
import com.braleno.sdk.errors.AdError;
import com.braleno.sdk.errors.AdException;
import com.braleno.sdk.errors.NoNetworkException;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.listeners.OnClickedListener;
import com.braleno.sdk.listeners.OnClosedListener;
import com.braleno.sdk.listeners.OnCompletedListener;
import com.braleno.sdk.listeners.OnFailedToLoad;
import com.braleno.sdk.listeners.OnLoadedListener;
import com.braleno.sdk.listeners.OnLoadedRewardListener;
import com.braleno.sdk.listeners.OnShowedListener;
import com.braleno.sdk.logging.Logger;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdModel;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.NetworkType;

import java.lang.ref.WeakReference;

public class InterstitialAd extends BaseAd {

    /**
     * The placement this instance serves; loadFromNetwork rejects any network whose adModel is not
     * this same object, compared by reference.
     */
    private final AdModel adModel;

    /**
     * Most recent error. handleError compares a new error with it to tell a first failure, which
     * is retried, from a repeat, which is reported. It also holds the parked failure that
     * dispatchPending replays.
     */
    private Exception lastError;
    /**
     * Adapter for the network currently being tried or shown, null between requests. Every
     * adapterListener callback compares its source with this field, so replacing it silences the
     * old adapter.
     */
    private MediationAdapter adapter;
    /**
     * Held weakly so the ad does not keep a finished activity alive; get() may return null, which
     * loadFromNetwork turns into an exception.
     */
    private volatile WeakReference<Activity> activityRef;
    /**
     * Start of the last load, used by isLoading to let a stuck request expire.
     */
    private long requestTime;
    private State state = State.NOT_DEFINED;

    /**
     * True when a load or failure result had no matching listener; dispatchPending reads it
     * outside the lock.
     */
    private volatile boolean loadPending = false;
    /**
     * Set when show ran before an ad was ready; adapterListener.onLoaded then calls show again.
     */
    private boolean showWhenLoaded = false;
    /**
     * Set once a failure has been reported, so load will not reuse the ready adapter; it is
     * cleared when a fresh request starts.
     */
    private boolean failed = false;

    private final String logTag;

    public InterstitialAd(AdModel ad){
        super(ad);
        adModel = ad;
        // For example, a displayName of "Home" logs under "InterstitialAd (Home)".
        logTag = InterstitialAd.class.getSimpleName() + " (" + adModel.displayName + ")";
    }

    @Override
    protected void onRequestStarted() {
        // The partner-waiting state still counts as loading in isLoading; the walk starts with the
        // stored activity if it is still alive.
        state = State.WAITING_RESPONSE_FROM_PARTNER;
        tryLoadAd(activityRef == null ? null : activityRef.get());
    }

    @Override
    protected void onLoadFailed(AdError error) {
        // Failures passed to this hook take handleError's retry-then-report path.
        handleError(error);
    }

    private void onAdLoaded(final AdapterAd ad) {
        state = State.READY_TO_DISPLAY;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (InterstitialAd.this) {
                    // A success clears any stored error, so a later dispatchPending replays the
                    // load rather than a failure.
                    lastError = null;
                    final String rewardName = ad.getNetworkConfig().rewardName;
                    final String rewardAmount = ad.getNetworkConfig().rewardAmount;
                    Logger.debug(logTag, OnLoadedListener.class.getSimpleName() + " fired. " + rewardAmount + " " + rewardName);
                    // The listener is looked up when the runnable runs, so one registered in the
                    // meantime still receives the event. The reward form is checked first, so a
                    // listener implementing both interfaces gets only onLoaded(rewardName,
                    // rewardAmount).
                    AdListener adListener = AMSDK.getListener(adModel);
                    if (adListener instanceof OnLoadedRewardListener) {
                        loadPending = false;
                        ((OnLoadedRewardListener) adListener).onLoaded(rewardName, rewardAmount);
                    } else if (adListener instanceof OnLoadedListener) {
                        loadPending = false;
                        ((OnLoadedListener) adListener).onLoaded();
                    } else {
                        // No listener yet; delivered later by dispatchPending()
                        loadPending = true;
                    }
                }
            }
        });
    }

    private void handleError(final Exception error) {
        // With auto loading on, an error not equal to the last one is stored and triggers a new
        // load, and an equal repeat is reported. An Exception without its own equals only matches
        // the very same object.
        state = State.ERROR;
        // Report on the second identical failure, or at once when auto loading is off
        if (lastError != null && lastError.equals(error) || !AMSDK.isAutoLoad()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (InterstitialAd.this) {
                        // Set before delivery so load will not hand back the ready adapter after a
                        // reported failure.
                        failed = true;
                        Logger.warn(Logger.describe(error));
                        AMError amError = convertError(error);
                        Logger.debug(logTag, OnFailedToLoad.class.getSimpleName() + " fired. " + amError);
                        AdListener adListener = AMSDK.getListener(adModel);
                        // Without an OnFailedToLoad listener the error is parked. dispatchPending
                        // later passes that same object back here, and because it equals itself
                        // the repeat test takes this reporting path instead of retrying.
                        if (adListener instanceof OnFailedToLoad) {
                            lastError = null;
                            loadPending = false;
                            ((OnFailedToLoad) adListener).onFailed(amError);
                        } else {
                            lastError = error;
                            loadPending = true;
                        }
                    }
                }
            });
            return;
        }
        // State was just set to ERROR, so isLoading no longer blocks this retry; the throttle in
        // load still applies.
        lastError = error;
        Logger.error(logTag, Logger.describe(error) + "\nError loading/displaying ad, will make second attempt...");
        load(activityRef == null ? null : activityRef.get());
    }

    public void load(final Activity activity) {
        // Stored before the early returns, so even an ignored call updates the activity used by
        // retries and by a deferred show.
        activityRef = new WeakReference<>(activity);
        // Ignore repeated requests made within two seconds
        if (hasPendingRequest() && System.currentTimeMillis() - getLastRequestTime() < 2000L){
            // With the last request at 1000 ms, a call at 2500 ms is 1500 ms later, under 2000, so
            // it ends here; a call at 3100 ms continues.
            return;
        }

        // A ready, unexpired adapter whose failure was not reported is reused, and notifyLoaded
        // replays its loaded event instead of fetching a new ad.
        if (isAdReady() && !adapter.isExpired() && !failed) {
            Logger.info(adModel.displayName + " ad is already available.");
            adapter.notifyLoaded();
            return;
        }

        if (isLoading()) {
            Logger.info(adModel.displayName + " ad is already loading please wait.");
            return;
        }

        state = State.WAITING_RESPONSE_FROM_SERVER;
        requestTime = System.currentTimeMillis();

        // The old adapter is destroyed and cleared first, so its late callbacks fail the ad !=
        // adapter check.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }

        failed = false;
        requestAd(activity);
    }

    public void show(final Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Without auto loading, handleError reports at once, because its retry branch needs auto
        // loading.
        if (!isAdReady()) {
            if (AMSDK.isAutoLoad()) {
                showWhenLoaded = true;
                load(activityRef == null ? null : activityRef.get());
            } else {
                handleError(new AdException("Ad is not ready"));
            }
            return;
        }

        // State stays AD_IS_DISPLAYED from onShown until onClosed, which blocks showing the same
        // ad twice.
        if (isDisplayed()) {
            Logger.warn(adModel.displayName + " ad is already being displayed");
            return;
        }

        try {
            Logger.info("Trying to show " + adModel.displayName + " from " + adapter.getNetworkName());
            adapter.show(activity);
            // Cleared only after the adapter accepted the call. On an exception it is set, so a
            // successful reload triggered by handleError ends in another show.
            showWhenLoaded = false;
        } catch (Exception e) {
            showWhenLoaded = true;
            handleError(new AdException("Error displaying interstitial", e));
        }
    }

    private void tryLoadAd(Activity activity) {
        // Both failure paths loop back here: an exception through the catch below, and an adapter
        // failure through adapterListener.onFailed. The walk ends when hasNetworks returns false
        // and NoNetworkException goes to handleError.
        if (!hasNetworks()) {
            handleError(new NoNetworkException());
            return;
        }
        AdResponse.MediationNetwork network = getNetwork();
        try {
            Logger.debug(logTag, "Requesting " + adModel.displayName + " ad from " + network.name);
            // Any Throwable from the checks in loadFromNetwork or from starting the adapter is
            // caught, so the next network is tried.
            loadFromNetwork(activity, network);
        } catch (Throwable t) {
            Logger.error(logTag, "Error displaying ad: " + (network != null ? network.getDescription() : null) + "\n" + Logger.describe(t));
            // Fall through to the next network
            tryLoadAd(activity);
        }
    }

    private void loadFromNetwork(Activity activity, AdResponse.MediationNetwork network) {
        // Failures here are thrown rather than reported, so tryLoadAd moves on; a collected
        // activity therefore skips the network.
        if (network == null || activity == null) {
            throw new NullPointerException();
        }

        Logger.info("Requesting " + adModel.displayName + " from " + network.name);

        if (network.adModel != adModel) {
            throw new IllegalStateException("Wrong ad type, expected " + adModel + " but received " + network.adModel);
        }

        // A recognised network type must also be registered with AMSDK for this run; names mapping
        // to UNKNOWN skip this check.
        if (NetworkType.fromName(network.name) != NetworkType.UNKNOWN && !AMSDK.hasNetworkName(network.name)) {
            throw new RuntimeException("Network is not setup in this run, check publisher panel and restart the app");
        }

        // Only a warning; loading continues on the current thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.warn("Not main thread (" + adModel + ")");
        }

        // Assigned before load, so callbacks raised during adapter.load already match the ad !=
        // adapter check.
        adapter = AdapterFactory.create(adapterListener, network);

        if (adapter != null) {
            adapter.markRequested();
            adapter.load(activity);
        } else {
            if (network.name != null) {
                throw new RuntimeException("No adapter found for " + network.name);
            } else {
                throw new NullPointerException("Network name is missing");
            }
        }
    }

    public boolean isAdReady() {
        return adapter != null && adapter.isReady();
    }

    /**
     * One listener instance, passed to every adapter this ad creates.
     */
    private AdapterListener adapterListener = new AdapterListener() {

        @Override
        public void onLoaded(final AdapterAd ad) {
            Logger.debug(logTag, String.format("New %s ad loaded by %s", adModel.displayName, ad.getClass().getSimpleName()) + (ad != adapter ? " callback from wrong interface" : ""));
            // Ignore callbacks from adapters that are no longer current
            if (ad != adapter) {
                return;
            }
            Logger.info(adModel.displayName + " ad loaded from " + ad.getNetworkName());
            ad.markLoaded();
            onAdLoaded(ad);
            // A show that arrived before the ad was ready now runs with the stored activity.
            if (showWhenLoaded) {
                show(activityRef == null ? null : activityRef.get());
            }
        }

        @Override
        public void onFailed(AdapterAd ad, AdError error) {
            Logger.error(logTag, String.format("New %s ad failed to load by %s", adModel.displayName, ad.getClass().getSimpleName()) + "\n" + Logger.describe(error) + (ad != adapter ? " callback from wrong interface" : ""));
            if (ad != adapter) {
                return;
            }
            Logger.info(adModel.displayName + " ad failed from " + ad.getNetworkName());
            // Destroying and clearing the failed adapter keeps isAdReady false while the next
            // network is tried.
            if (adapter != null) {
                adapter.destroy();
                adapter = null;
            }
            tryLoadAd(activityRef != null ? activityRef.get() : null);
        }

        @Override
        public void onShown(final AdapterAd ad) {
            Logger.debug(logTag, String.format("%s ad is shown by %s", adModel.displayName, ad.getClass().getSimpleName()) + (ad != adapter ? " callback from wrong interface" : ""));
            if (ad != adapter) {
                return;
            }
            state = State.AD_IS_DISPLAYED;
            ad.markShown();
            Logger.debug(logTag, OnShowedListener.class.getSimpleName() + " fired");
            // Unlike load and failure results, shown, clicked, closed and completed events are not
            // kept for dispatchPending; with no listener of the matching type they are dropped.
            final AdListener adListener = AMSDK.getListener(adModel);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (adListener instanceof OnShowedListener) {
                        ((OnShowedListener) adListener).onShowed();
                    }
                }
            });
        }

        @Override
        public void onClicked(final AdapterAd ad) {
            Logger.debug(logTag, String.format("%s ad is clicked by %s", adModel.displayName, ad.getClass().getSimpleName()) + (ad != adapter ? " callback from wrong interface" : ""));
            if (ad != adapter) {
                return;
            }
            ad.markClicked();
            Logger.debug(logTag, OnClickedListener.class.getSimpleName() + " fired");
            final AdListener adListener = AMSDK.getListener(adModel);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (adListener instanceof OnClickedListener) {
                        ((OnClickedListener) adListener).onClicked();
                    }
                }
            });
        }

        @Override
        public void onClosed(final AdapterAd ad) {
            Logger.debug(logTag, String.format("%s ad is closed by %s", adModel.displayName, ad.getClass().getSimpleName()) + (ad != adapter ? " callback from wrong interface" : ""));

            if (ad != adapter) {
                return;
            }
            // Clearing the state first lets the auto load below pass the isLoading check; the
            // close event is posted after that load starts.
            state = State.NOT_DEFINED;
            if (AMSDK.isAutoLoad()) {
                load(activityRef == null ? null : activityRef.get());
            }

            Logger.debug(logTag, OnClosedListener.class.getSimpleName() + " fired");
            final AdListener adListener = AMSDK.getListener(adModel);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (adListener instanceof OnClosedListener){
                        ((OnClosedListener) adListener).onClosed();
                    }
                }
            });
        }

        @Override
        public void onCompleted(final AdapterAd ad) {
            Logger.debug(logTag, String.format("%s ad is completed by %s", adModel.displayName, ad.getClass().getSimpleName()) + (ad != adapter ? " callback from wrong interface" : ""));
            if (ad != adapter) {
                return;
            }
            final String rewardName = ad.getNetworkConfig().rewardName;
            final String rewardAmount = ad.getNetworkConfig().rewardAmount;
            Logger.debug(logTag, OnCompletedListener.class.getSimpleName() + " fired. " + rewardAmount + " " + rewardName);
            final AdListener adListener = AMSDK.getListener(adModel);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (adListener instanceof OnCompletedListener){
                        ((OnCompletedListener) adListener).onCompleted(rewardName,rewardAmount);
                    }
                }
            });
        }
    };

    public AdapterListener getAdapterListener() {
        return adapterListener;
    }

    /**
     * Replays a parked result once a listener exists: a stored error goes back through
     * handleError, otherwise the current adapter is reported as loaded again; with neither,
     * nothing happens.
     */
    public void dispatchPending() {
        if (!this.loadPending) {
            return;
        }
        if (lastError != null) {
            handleError(lastError);
        } else if (adapter != null){
            onAdLoaded(adapter);
        }
    }

    /**
     * With requestTime at 10000 ms, a check at 50000 ms counts as loading since 55000 > 50000, but
     * at 56000 ms it does not, so load may start over.
     */
    public boolean isLoading() {
        // A request counts as in progress for at most 45 seconds
        return (state == State.WAITING_RESPONSE_FROM_SERVER || state == State.WAITING_RESPONSE_FROM_PARTNER)
                && requestTime + 45000L > System.currentTimeMillis();
    }

    public boolean isDisplayed() {
        return state == State.AD_IS_DISPLAYED;
    }
}
