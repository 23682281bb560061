/*
 * Tests AppConfig's process-level state in one sequence: launch counting and first-launch time
 * over repeated init calls, the debug flag from ApplicationInfo, tracking of the current Activity
 * through its lifecycle, and the worker and UI-thread executors. The steps depend on each other,
 * since the second init builds on the counts left by the first.
 */
package cn.callalin.android.core.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void initCountsLaunchesTracksActivityAndRunsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        String first = AppConfig.getFirstTime();
        // A fresh Robolectric application counts its first init as launch 1.
        assertEquals(1, AppConfig.getLaunchTimes());
        assertFalse(AppConfig.isDebug());
        // The debuggable flag is set before the second init, and isDebug reports it after that
        // init.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppConfig.init(app);
        assertEquals(2, AppConfig.getLaunchTimes());
        // The first-launch time is kept from the first init and not overwritten.
        assertEquals(first, AppConfig.getFirstTime());
        assertTrue(AppConfig.isDebug());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), AppConfig.getCurrentActivity());
        // Once the activity is destroyed, the current activity is cleared to null.
        controller.pause().stop().destroy();
        assertNull(AppConfig.getCurrentActivity());

        final Thread[] threads = new Thread[2];
        final CountDownLatch done = new CountDownLatch(1);
        // execute runs the task on a thread other than the main looper's; the latch waits up to 5
        // s for it.
        AppConfig.execute(() -> {
            threads[0] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        AppConfig.postOnUiThread(() -> threads[1] = Thread.currentThread());
        // postOnUiThread only queues the task; it runs when the main looper is idled below.
        assertNull(threads[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }
}
