/*
 * Tests ApiRunner's callback order and threads. onApiStarted runs before execute returns, request
 * runs off the main looper, and the success or failure callback and then onApiFinished run through
 * the main looper. Each callback writes to a shared log, and await idles the main looper
 * repeatedly so queued callbacks run before the log is compared. Owner-bound callbacks are also
 * checked: once their owner reports it is finishing or destroyed, get() throws inside them.
 */
package cn.callalin.android.core.api.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.Finishable;

@RunWith(RobolectricTestRunner.class)
public class ApiRunnerTest {

    /**
     * A StringBuffer, because request() appends from a worker thread while the other callbacks
     * append on the main thread.
     */
    private final StringBuffer log = new StringBuffer();

    @Before
    public void setUp() {
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Up to 500 rounds of 10 ms, about 5 s. Each round idles the Robolectric main looper so
     * messages posted to it actually run.
     */
    private void await(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !log.toString().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, log.toString());
    }

    private class Logging extends WeakApiCallback<Object, String> {
        Logging() {
            super(ApiRunnerTest.this);
        }

        public String request() throws Exception {
            // A worker thread here has no Looper, so "background" shows request() ran off the main
            // thread.
            log.append(Looper.myLooper() == null ? "background " : "main ");
            return "data";
        }

        public void onApiStarted() {
            log.append("started ");
        }

        public void onApiSuccess(String data) {
            log.append("success:").append(data).append(' ');
        }

        public void onApiFailure(Exception e) {
            log.append("failure:").append(e.getMessage()).append(' ');
        }

        public void onApiFinished() {
            log.append("finished");
        }
    }

    @Test
    public void successRunsRequestInBackgroundAndCallbacksOnMainThread() throws Exception {
        ApiRunner.execute(new Logging());
        // "started " is already logged before any idling, so onApiStarted runs synchronously
        // inside execute.
        assertTrue(log.toString().startsWith("started "));
        await("started background success:data finished");
    }

    @Test
    public void failureFromABackgroundCallerStillFinishes() throws Exception {
        // Calling execute from a plain thread with no looper still delivers every callback through
        // the main looper.
        new Thread(() -> ApiRunner.execute(new Logging() {
            public String request() throws Exception {
                throw new IOException("boom");
            }
        })).start();
        await("started failure:boom finished");
    }

    /**
     * Owner stubs that always report they are finishing or destroyed.
     */
    private final Finishable finishing = () -> true;
    private final Destroyable destroyed = () -> true;

    @Test
    public void ownerGoneGetsNoCallback() throws Exception {
        // each callback marks that it was reached; get() throws before the owner is appended
        ApiRunner.execute(new ActivityApiCallback<Finishable, String>(finishing) {
            public String request() {
                return "data";
            }

            public void onApiSuccess(String data) {
                log.append('s').append(get());
            }

            public void onApiFinished() {
                log.append('f').append(get());
            }
        });
        // Exactly "sf" shows both callbacks were entered, neither appended an owner, and the throw
        // in onApiSuccess did not stop onApiFinished.
        await("sf");
        log.setLength(0);
        ApiRunner.execute(new FragmentApiCallback<Destroyable, String>(destroyed) {
            public String request() throws Exception {
                throw new IOException("boom");
            }

            public void onApiSuccess(String data) {
            }

            public void onApiFailure(Exception e) {
                log.append('e').append(get());
            }
        });
        // The failure path of FragmentApiCallback behaves the same with a destroyed owner.
        await("e");
    }

    @Test
    public void messageComesFromTheRootCause() {
        // getMessage follows the cause chain and returns the innermost message.
        assertEquals("root", ApiRunner.getMessage(new RuntimeException("top", new IOException("root"))));
        assertEquals("top", ApiRunner.getMessage(new IOException("top")));
        // If the root cause has no message, the outer message is used.
        assertEquals("top", ApiRunner.getMessage(new RuntimeException("top", new IOException())));
    }
}
