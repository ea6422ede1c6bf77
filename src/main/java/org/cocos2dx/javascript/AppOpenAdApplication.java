/*
 * Shows an AdMob app-open ad in a Cocos2d-x game and reports its lifecycle to AdManager. When the
 * process is created, onCreate initializes the Mobile Ads SDK, sets test device ids and builds one
 * AppOpenManager, which listens to activity callbacks and the process lifecycle and starts loading
 * a default ad unit. The manager remembers the last started or resumed activity as
 * currentActivity, and showAdIfAppropriate presents the cached ad on it only when remote config
 * enables it, nothing full-screen is showing and the ad is under four hours old. A new load starts
 * only when none is pending and no fresh ad is held, and queued units are tried in order on
 * failure. Paid events go to Firebase Analytics and to AdManager's revenue log.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenAdApplication extends Application {
    /**
     * One instance is built by onCreate and reached through the static instance; its fields are
     * read and written from activity callbacks, the process ON_START event and AdMob load and show
     * callbacks.
     */
    static class AppOpenManager implements LifecycleObserver, ActivityLifecycleCallbacks {

        /**
         * Null until AppOpenAdApplication.onCreate has built the manager, so the static show()
         * entry point depends on that having happened.
         */
        public static AppOpenManager instance;
        private final AppOpenAdApplication application;
        /**
         * Null means no ad is held; it is set on a successful load and cleared when the shown ad
         * is dismissed or fails to show.
         */
        private AppOpenAd appOpenAd = null;
        private AppOpenAd.AppOpenAdLoadCallback loadCallback;
        /**
         * Never replaced while isShowing is true, so the ad's own activity does not take the game
         * activity's place; cleared when the remembered activity is destroyed.
         */
        private Activity currentActivity;

        /**
         * isLoading is true from the start of a load request until its callback fires; isShowing
         * is true from showAd until dismissal or a failed show.
         */
        private boolean isLoading = false;
        private boolean isShowing = false;

        /**
         * Wall-clock milliseconds of the last successful load, read by isLoadedWithinHours to age
         * the cached ad.
         */
        private long loadTimeMillis = 0;
        private long pausedTimeMillis = 0;

        private static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

        /**
         * Gives the fallback order for loadAdFromQueue; it is static, only ever appended to, and
         * keeps duplicates. The default AD_UNIT_ID is never added to it.
         */
        private static ArrayList<String> adUnitIds = new ArrayList<>();

        /**
         * Registers for both callback sources before the first load, so activities that start
         * while that ad loads are still tracked.
         */
        public AppOpenManager(AppOpenAdApplication application) {
            this.application = application;
            this.application.registerActivityLifecycleCallbacks(this);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

            instance = this;

            // Goes through loadAdUnit, which has no fallback: if this unit fails, nothing else is
            // tried until a queue load is triggered.
            loadAdUnit(AD_UNIT_ID);
        }

        private AdRequest createAdRequest() {
            return new AdRequest.Builder().build();
        }

        public static AppOpenManager getInstance() {
            return instance;
        }

        /**
         * The caller must ensure appOpenAd and currentActivity are non-null. isShowing is set
         * before show so the ad activity's start and resume callbacks leave currentActivity alone.
         */
        private void showAd(FullScreenContentCallback fullScreenContentCallback) {
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            isShowing = true;
            appOpenAd.show(currentActivity);
        }

        /**
         * Example: hours 4 gives 14,400,000 ms; an ad loaded 3 h 59 min ago passes, one loaded
         * exactly 4 h ago does not, because the comparison is strict.
         */
        private boolean isLoadedWithinHours(long hours) {
            long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
            long hoursDifference = hours * 3600000;
            return dateDifference < hoursDifference;
        }

        /**
         * The new unit is loaded only if the manager is idle, and loading begins at its own index,
         * not at 0; with two units queued, adding a third loads index 2, and if that fails index 3
         * is past the end, so loading stops there.
         */
        public void queueAdUnit(String adUnitId) {
            adUnitIds.add(adUnitId);
            if (!isLoading && !isAdAvailable()) {
                int index = adUnitIds.size() - 1;
                loadAdFromQueue(index);
            }
        }

        /**
         * Tries the unit at index; each failure callback calls this again with index + 1, so units
         * are tried in list order until one loads or the index reaches the list size, where it
         * returns with isLoading already false.
         */
        public void loadAdFromQueue(final int index) {
            if (isLoading || isAdAvailable())
                return;

            if (index >= adUnitIds.size())
                return;

            final String adUnitId = adUnitIds.get(index);

            // Set before the request so any load call made before the callback fires returns
            // early.
            isLoading = true;

            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            loadTimeMillis = (new Date()).getTime();

                            isLoading = false;
                            AdManager.getInstance().onAdLoaded("appopen");

                            appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    Bundle p = new Bundle();
                                    // The value is in micros: 1,500,000 micros becomes 1.5 in the
                                    // revenue call after division by 10^6.
                                    Long value = adValue.getValueMicros();
                                    p.putString("valuemicros", String.valueOf(value));
                                    p.putString("currency", adValue.getCurrencyCode());
                                    p.putString("precision", String.valueOf(adValue.getPrecisionType()));
                                    p.putString("adunitid", adUnitId);
                                    p.putString("network", ad.getResponseInfo().getMediationAdapterClassName());
                                    FirebaseManager.Analystics.logEvent("paid_ad_impression", p);

                                    AdManager.getInstance().logRevenueEvent((float)(value / Math.pow(10, 6)), adValue.getCurrencyCode());
                                }
                            });

                            Log.d("AdMob", String.format("AppOpenAd loaded: %d, %s", index, adUnitId));
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("AdMob","AppOpenAd onAdFailedToLoad: " + adUnitId);
                            isLoading = false;
                            AdManager.getInstance().onAdFailedToLoad("appopen", loadAdError);
                            // This recursion walks down the queue; it ends when an ad loads or the
                            // index runs past the end.
                            loadAdFromQueue(index + 1);
                        }
                    };
            AdRequest request = createAdRequest();
            AppOpenAd.load(
                    application, adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            Log.d("AdMob","AppOpenAd loading: " + index);
        }

        /**
         * Same load and paid-event handling as loadAdFromQueue, but for a single unit: no fallback
         * on failure and no entry in adUnitIds.
         */
        public void loadAdUnit(String adUnitId) {
            if (isLoading || isAdAvailable()) {
                return;
            }

            isLoading = true;

            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            loadTimeMillis = (new Date()).getTime();

                            isLoading = false;
                            AdManager.getInstance().onAdLoaded("appopen");

                            appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    Bundle p = new Bundle();
                                    Long value = adValue.getValueMicros();
                                    p.putString("valuemicros", String.valueOf(value));
                                    p.putString("currency", adValue.getCurrencyCode());
                                    p.putString("precision", String.valueOf(adValue.getPrecisionType()));
                                    p.putString("adunitid", adUnitId);
                                    p.putString("network", ad.getResponseInfo().getMediationAdapterClassName());
                                    FirebaseManager.Analystics.logEvent("paid_ad_impression", p);

                                    AdManager.getInstance().logRevenueEvent((float)(value / Math.pow(10, 6)), adValue.getCurrencyCode());
                                }
                            });

                            Log.d("AdMob", "AppOpenAd loaded: " + adUnitId);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("AdMob","AppOpenAd onAdFailedToLoad: " + adUnitId);
                            isLoading = false;
                            AdManager.getInstance().onAdFailedToLoad("appopen", loadAdError);
                        }
                    };
            AdRequest request = createAdRequest();
            AppOpenAd.load(
                    application, adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            Log.d("AdMob","AppOpenAd loading: " + adUnitId);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        /**
         * Compared by identity, so destroying any other activity keeps the remembered one.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity)
                currentActivity = null;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the game activity's pauses are timed; other activities, including the ad's, are
            // ignored.
            if (activity instanceof AppActivity) {
                Log.d("AdMob", "onActivityPaused " + activity.toString());
                pausedTimeMillis = (new Date()).getTime();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Both the started and resumed callbacks update currentActivity, so whichever fires
            // last wins.
            if (!isShowing) {
                Log.d("AdMob", "onActivityResumed " + activity.toString());
                currentActivity = activity;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            if (!isShowing) {
                Log.d("AdMob", "onActivityStarted " + activity.toString());
                currentActivity = activity;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        /**
         * Runs when the app process as a whole comes to the foreground. When the remembered
         * activity is the game activity and no full-screen ad is showing, 'app-resume' is emitted
         * to the JavaScript side on the GL thread.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            Log.d("AdMob", "AppOpenManager.onStart: " + currentActivity.toString());
            if (currentActivity instanceof AppActivity) {
                if (!AdManager.getInstance().isShowingFullScreen)
                    Cocos2dxHelper.runOnGLThread(() -> {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('app-resume');");
                    });
            }
        }

        public boolean isAdAvailable() {
            // Four hours is the cached ad's lifetime; a stale ad counts as unavailable, which lets
            // a new load replace it.
            return appOpenAd != null && isLoadedWithinHours(4);
        }

        /**
         * Gates run in order: remote config must parse and hold openapp.show as true, e.g.
         * {"openapp":{"show":true}}; neither this ad nor other full-screen content may be showing;
         * currentActivity must be an AppActivity. Failing any gate returns without loading.
         * Passing them shows a fresh ad or, if none is held, starts a queue load from index 0.
         */
        public void showAdIfAppropriate() {
            final String json = FirebaseManager.RemoteConfig.getRemoteConfig("admob_config");

            try {
                JSONObject configJson = new JSONObject(json);
                if (!configJson.has("openapp")) {
                    return;
                }
                JSONObject openappJson = configJson.getJSONObject("openapp");
                if (!openappJson.has("show")) {
                    return;
                }
                if (!openappJson.getBoolean("show")) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (isShowing || AdManager.getInstance().isShowingFullScreen)
                return;

            if (currentActivity == null || !(currentActivity instanceof AppActivity))
                return;

            if (isAdAvailable()) {
                Log.d("AdMob", "Will show ad.");
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                appOpenAd = null;
                                isShowing = false;

                                AdManager.getInstance().onAdClosed("appopen");

                                // Restarts at index 0, so the queue is tried from its first unit;
                                // with an empty queue nothing reloads, since the default unit is
                                // not in it.
                                loadAdFromQueue(0);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                isShowing = false;
                                appOpenAd = null;

                                AdManager.getInstance().onAdFailedToShow("appopen", adError);

                                loadAdFromQueue(0);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                AdManager.getInstance().onAdOpened("appopen");
                            }
                        };
                // The ad is shown on the UI thread of the activity it is presented on.
                currentActivity.runOnUiThread(() -> {
                    showAd(fullScreenContentCallback);
                });
            } else {
                Log.d("AdMob", "Can not show ad.");
                loadAdFromQueue(0);
            }
        }
    }

    private AppOpenManager appOpenManager;

    /**
     * Static entry point; it needs AdManager's context to be an AppActivity and the manager to
     * exist, and it moves to that activity's UI thread before checking and showing.
     */
    public static void show() {
        ((AppActivity)AdManager.getInstance().context).runOnUiThread(() -> {
            AppOpenAdApplication.AppOpenManager.getInstance().showAdIfAppropriate();
        });
    }

    /**
     * The SDK is initialized and the request configuration set before the manager is built,
     * because the manager's constructor already issues the first ad request.
     */
    @Override
    public void onCreate() {
        Log.d("AdMob", "AppOpenAdApplication.onCreate");
        super.onCreate();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("AdMob", "onInitializationComplete:");
            }
        });

        // Devices with these ids receive test ads for requests made after this configuration is
        // set.
        List<String> testDeviceIds = Arrays.asList("EAE91E252D9AB2BF952BC9323ED2F3AF", "F32B2BB78985180024D5111907A8FBCA");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        appOpenManager = new AppOpenManager(this);
    }
}
