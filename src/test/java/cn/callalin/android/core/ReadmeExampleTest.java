/*
 * Runs the README usage example under Robolectric: the app calls AppConfig.init at startup, then
 * the test shows a toast, runs an ApiRunner request whose success callback sets a flag, and passes
 * a task to an IntervalRunner named readme with 60000. It then drives the main looper until the
 * callback has fired, printing the latest toast text, and fails if it never fires.
 */
package cn.callalin.android.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.callalin.android.core.api.callback.ApiRunner;
import cn.callalin.android.core.api.callback.WeakApiCallback;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.RunnerLimits;
import cn.callalin.android.core.utils.ToastUtils;

/** The README example: mvn -q test -Dtest=ReadmeExampleTest */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadmeExampleTest.MyApp.class)
public class ReadmeExampleTest {

    public static class MyApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            AppConfig.init(this);
        }
    }

    @Test
    public void example() throws Exception {
        // A one-element array so the anonymous callback can change a value the test reads
        // afterwards.
        final boolean[] done = {false};
        ToastUtils.showToast("Hello");
        // Running the callback through the main looper loop below is what lets onApiSuccess set
        // the flag.
        ApiRunner.execute(new WeakApiCallback<Object, String>(this) {
            public String request() {
                return "loaded on " + Thread.currentThread().getName();
            }

            public void onApiSuccess(String data) {
                System.out.println("onApiSuccess: " + data);
                done[0] = true;
            }
        });
        RunnerLimits.IntervalRunner.getInstance(AppConfig.getContext(), "readme", 60000)
                .runIfAllowed(() -> System.out.println("ran, at most once a minute"));
        // Idles the main looper up to 500 times with 10 ms sleeps, waiting about 5 s at most for
        // the callback to post its result.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        assertTrue(done[0]);
    }
}
