/*
 * Boots the app with Robolectric and checks its native glue by what it leaves behind: script calls
 * logged under tag JS, analytics events under tag FA, posted notifications and started activities.
 * Ad loads and script emits arrive as posts to the main looper. Every show or load is therefore
 * followed by an idle before the logs are read. Most tests begin with start, so AdManager's
 * context is set and the first app-open ad is loaded before they act.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.cocos2dx.javascript.AppOpenAdApplication.AppOpenManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The app as Android starts it: the manifest's Application, then AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String OPENED = "cc.systemEvent.emit('ad-opened', 'appopen');";
    private static final String LOADED = "cc.systemEvent.emit('ad-loaded', 'appopen');";

    /**
     * Keeps only the message texts, in the order they were logged, so a whole sequence can be
     * compared with List.of.
     */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the queued posts, including ad-load answers and script emits, so that the
        // assertions can see them.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsTheAppAndLoadsTheFirstAppOpenAd() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppOpenAdApplication);
        AppActivity activity = start();
        assertSame(activity, AdManager.getInstance().context);
        assertTrue(AppOpenManager.getInstance().isAdAvailable());
        // Exactly one script call is expected at this point: the first ad has loaded and nothing
        // has opened.
        assertEquals(List.of(LOADED), log("JS"));
    }

    @Test
    public void showsTheAdThenLoadsPastAQueuedUnitThatFails() {
        start();
        // This id lacks the ca-app-pub-<digits>/<digits> form, so its load fails as an invalid
        // request, while the next one loads.
        AppOpenManager.getInstance().queueAdUnit("not-an-ad-unit");
        AppOpenManager.getInstance().queueAdUnit("ca-app-pub-1/2");
        // Drops the start-up LOADED line so the logs hold only what show causes.
        ShadowLog.clear();

        AppOpenAdApplication.show();
        shadowOf(getMainLooper()).idle();

        // Show opens and dismisses at once. The test then expects the failed load of the first
        // queued id, followed by the successful load of the second.
        assertEquals(List.of(OPENED, "cc.systemEvent.emit('ad-closed', 'appopen');",
                "cc.systemEvent.emit('ad-failed-to-load', 'appopen');", LOADED), log("JS"));
        assertTrue(AppOpenManager.getInstance().isAdAvailable());
        // Closing has to undo the flag that opening set.
        assertFalse(AdManager.getInstance().isShowingFullScreen);
    }

    @Test
    public void showsNoAdUnlessTheConfigSaysShow() {
        start();
        for (String config : new String[] {"not json", "{\"openapp\":{\"show\":false}}"}) {
            // setDefaultsAsync replaces all defaults, so each pass sees only its own admob_config,
            // first a value that is not JSON and then show false.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("admob_config", config));
            AppOpenAdApplication.show();
            shadowOf(getMainLooper()).idle();
            assertFalse(log("JS").contains(OPENED));
            // No ad was used, so the loaded one is still ready.
            assertTrue(AppOpenManager.getInstance().isAdAvailable());
        }
    }

    @Test
    public void paidImpressionLogsTheAdRevenue() {
        start();
        AppOpenAdApplication.show();
        shadowOf(getMainLooper()).idle();

        List<String> events = log("FA");
        // Expects two lines: the paid impression, then the revenue event built from it.
        assertEquals(2, events.size());
        String impression = events.get(0);
        assertTrue(impression.startsWith("paid_ad_impression "));
        for (String param : new String[] {"valuemicros=1250000", "currency=USD", "precision=3",
                "adunitid=ca-app-pub-0000000000000000/0000000000",
                "network=com.google.android.gms.ads.appopen.AppOpenAd"}) {
            assertTrue(impression, impression.contains(param));
        }
        String revenue = events.get(1);
        assertTrue(revenue.startsWith("Daily_Ads_Revenue "));
        // 1,250,000 micros divided by 1,000,000 gives 1.25 currency units.
        assertTrue(revenue, revenue.contains("value=1.25") && revenue.contains("currency=USD"));
    }

    @Test
    public void remoteConfigGivesTheDefaultsFromTheApp() {
        start();
        assertEquals("{\"openapp\":{\"show\":true}}", FirebaseManager.RemoteConfig.getRemoteConfig("admob_config"));
        // A key with no default yields an empty string, not null.
        assertEquals("", FirebaseManager.RemoteConfig.getRemoteConfig("unknown"));
    }

    @Test
    public void pushNotificationPostsOneThatOpensTheGame() {
        CustomFCM fcm = Robolectric.setupService(CustomFCM.class);
        fcm.onNewToken("token-1");
        assertTrue(log("CustomFCM").contains("Refreshed token: token-1"));

        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("level", "3");
        fcm.onMessageReceived(new RemoteMessage(data));
        NotificationManager notifications = fcm.getSystemService(NotificationManager.class);
        // A message carrying data only, with no notification keys, must post nothing.
        assertEquals(0, shadowOf(notifications).size());

        // The gcm.n keys turn the same data into a notification message, so exactly one
        // notification should be posted.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New levels");
        data.putString("gcm.n.body", "Come and play");
        fcm.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("default_notification_channel_id", notification.getChannelId());
        assertEquals("New levels", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and play", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification must start AppActivity, which opens the game.
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void reviewOpensTheStorePageWithoutPlayStoreElseLaunchesTheFlow() {
        AppActivity activity = start();
        // With no review info ready, show falls back to a view intent aimed at the store app's
        // package.
        Review.reviewInfo = null;
        Review.show();
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.vnstartllc.xblock.merge", store.getDataString());

        // FakeReviewManager provides review info and completes the flow, so show launches it
        // instead of starting an activity.
        Review.manager = new FakeReviewManager(activity);
        Review.show();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(log("REVIEW").contains("Launch Success"));
    }
}
