package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Process lifecycle outlives a test, so this runs in its own JVM (surefire's reuseForks). */
@RunWith(RobolectricTestRunner.class)
public class AppResumeTest {
    private static final String RESUME = "cc.systemEvent.emit('app-resume');";

    @Test
    public void comingToTheForegroundTellsTheGameUnlessAnAdIsUp() {
        // Android creates this provider at process start; Robolectric does not.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AdManager.getInstance().isShowingFullScreen = true;
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertFalse(AppTest.log("JS").contains(RESUME));

        game.pause().stop();
        // The process counts as stopped 700 ms after its last activity stops.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdManager.getInstance().isShowingFullScreen = false;
        game.restart().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(AppTest.log("JS").contains(RESUME));
    }
}
