/*
 * Holds static Firebase Analytics and Remote Config handles for the app. init must run once before
 * any other call, since the nested classes read mContext and their own static instances, which are
 * null until then. Remote Config gets a 1800-second minimum fetch interval and XML defaults, then
 * one fetch-and-activate is started without waiting, so reads return defaults or previously
 * activated values until it completes.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.vnstartllc.xblock.merge.R;

public class FirebaseManager {
    private static Context mContext;
    public static void init(Context context)
    {
        // Stored first because Analystics.init reads it.
        mContext = context;
        Analystics.init();
        RemoteConfig.init();
    }

    public static class Analystics {
        private static FirebaseAnalytics mFirebaseAnalytics;

        public static void init()
        {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }

        public static void logEvent(String name, Bundle params)
        {
            mFirebaseAnalytics.logEvent(name, params);
        }

        /**
         * The float is widened to a double for the "value" parameter.
         */
        public static void LogTroasFirebaseAdRevenueEvent(float value, String currencyCode)
        {
            Bundle params = new Bundle();
            params.putDouble("value", value);
            params.putString("currency", currencyCode);
            mFirebaseAnalytics.logEvent("Daily_Ads_Revenue", params);
        }
    }

    public static class RemoteConfig {
        private static FirebaseRemoteConfig mFirebaseRemoteConfig;
        public static void init()
        {
            // Get Remote Config instance.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings
                            = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1800L).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Set default Remote Config parameter values.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config);

            fetchConfig();
        }

        private static void fetchConfig()
        {
            mFirebaseRemoteConfig.fetchAndActivate();
        }

        /**
         * Returns the active value for key, falling back to the XML defaults when nothing fetched
         * has been activated for it.
         */
        public static String getRemoteConfig(String key)
        {
            return mFirebaseRemoteConfig.getString(key);
        }
    }
}
