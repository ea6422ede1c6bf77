/*
 * Each ad callback becomes one script call, cc.systemEvent.emit(event, type), posted through
 * Cocos2dxHelper.runOnGLThread so it runs on the engine's thread and not the caller's. Opening
 * sets isShowingFullScreen, and closing or failing to show clears it. Load and show failures are
 * also written to the Android log under tag AdMob.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Tells the game script about ad events and tracks whether a full-screen ad is up. context is the
 * AppActivity, set by it in onCreate.
 */
public class AdManager {
    /**
     * Created by the first getInstance call and shared from then on.
     */
    private static AdManager _instance = null;

    public Context context = null;
    /**
     * The app-resume test expects no app-resume event while this is true.
     */
    public boolean isShowingFullScreen = false;

    public static AdManager getInstance() {
        if (_instance == null) {
            _instance = new AdManager();
        }
        return _instance;
    }

    private void emit(String event, String type) {
        Cocos2dxHelper.runOnGLThread(() -> {
            // For example, onAdLoaded("appopen") produces cc.systemEvent.emit('ad-loaded',
            // 'appopen'); because both strings go between single quotes as they are.
            Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('" + event + "', '" + type + "');");
        });
    }

    public void onAdLoaded(String type) {
        emit("ad-loaded", type);
    }

    public void onAdFailedToLoad(String type, LoadAdError loadAdError) {
        Log.d("AdMob", "onAdFailedToLoad " + type + ": " + loadAdError.getMessage());
        emit("ad-failed-to-load", type);
    }

    /**
     * isShowingFullScreen stays true until onAdClosed or onAdFailedToShow.
     */
    public void onAdOpened(String type) {
        isShowingFullScreen = true;
        emit("ad-opened", type);
    }

    public void onAdClosed(String type) {
        isShowingFullScreen = false;
        emit("ad-closed", type);
    }

    public void onAdFailedToShow(String type, AdError adError) {
        Log.d("AdMob", "onAdFailedToShow " + type + ": " + adError.getMessage());
        isShowingFullScreen = false;
        emit("ad-failed-to-show", type);
    }

    public void logRevenueEvent(float value, String currency) {
        FirebaseManager.Analystics.LogTroasFirebaseAdRevenueEvent(value, currency);
    }
}
