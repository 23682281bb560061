/*
 * Runs DownloadController and DownloadManager against a mock server that always serves the same
 * 30000 random bytes. HEAD requests get the length, plain GETs the whole body, and Range requests
 * a 206 slice. The dispatcher records each range start, so tests can count parts and spot a
 * resumed part whose start is not a multiple of N / 3. The volatile throttle slows body delivery,
 * keeping a download running long enough to stop or cancel it. await idles the main looper while
 * it waits so that work posted there runs.
 */
package cn.callalin.android.core.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.callalin.android.core.config.AppConfig;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * 30000 divides by 3, so fresh parts start at 0, 10000 and 20000.
     */
    private static final int N = 30000;
    private final byte[] data = new byte[N];
    /**
     * Synchronized because the dispatcher adds to it from server threads while tests read it.
     */
    private final List<Integer> starts = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Bytes per second for throttleBody. Long.MAX_VALUE means no throttling; it is read on each
     * dispatch, so a change affects only later requests.
     */
    private volatile long throttle = Long.MAX_VALUE;
    private final MockWebServer server = new MockWebServer();
    private final DownloadController controller = DownloadController.getInstance();
    private Application app;
    private String url;
    private File file;

    static class Recorder implements DownloadListener {
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        volatile File finished;
        volatile boolean error;

        public void onProgress(int p) {
            progress.add(p);
        }

        public void onWait(int position) {
        }

        public void onFinish(File f) {
            finished = f;
        }

        public void onError() {
            error = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        DownloadDbHelper.getInstance().destory();
        // A fixed seed gives the same payload every run.
        new Random(7).nextBytes(data);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Every response, including HEAD, is throttled with the current rate.
                MockResponse m = new MockResponse().throttleBody(throttle, 1, TimeUnit.SECONDS);
                String range = r.getHeader("Range");
                if ("HEAD".equals(r.getMethod())) return m.setHeader("Content-Length", N);
                if (range == null) return m.setBody(new Buffer().write(data));
                // Strips "bytes=" (6 characters) and parses an inclusive "from-to"; for example
                // "bytes=10000-19999" returns 10000 bytes from offset 10000.
                String[] fromTo = range.substring(6).split("-");
                int from = Integer.parseInt(fromTo[0]), to = Integer.parseInt(fromTo[1]);
                starts.add(from);
                return m.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + N)
                        .setBody(new Buffer().write(data, from, to - from + 1));
            }
        });
        server.start();
        url = server.url("/app.apk").toString();
        file = new File(app.getFilesDir(), "download.bin");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Fails after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void controllerDownloadsInRangedParts() throws Exception {
        final Recorder r = new Recorder();
        controller.startDownload(url, file, r);
        await(() -> r.finished != null);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(file, r.finished);
        assertEquals(Integer.valueOf(100), r.progress.get(r.progress.size() - 1));
        // One download makes exactly three ranged requests.
        assertEquals(3, starts.size());
        // Stored per-part progress is removed once the download completes.
        assertTrue(DownloadDbHelper.getInstance().queryThreadProgress(url).isEmpty());
    }

    @Test
    public void stoppedDownloadResumesFromStoredProgress() throws Exception {
        // At 2000 bytes per second each part takes seconds, so the stop lands mid-transfer.
        throttle = 2000;
        final Recorder first = new Recorder(), second = new Recorder();
        controller.startDownload(url, file, first);
        await(() -> !first.progress.isEmpty());
        controller.stopDownload(url);
        // Removing the throttle before restarting lets the resumed parts finish quickly.
        throttle = Long.MAX_VALUE;
        controller.startDownload(url, file, second);
        await(() -> second.finished != null);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertNull(first.finished);
        assertFalse(first.error || second.error);
        boolean resumed = false;
        // A start that is not a multiple of 10000 can only come from a part continuing from saved
        // progress.
        for (int start : new ArrayList<>(starts)) resumed |= start % (N / 3) != 0;
        assertTrue(starts.toString(), resumed);
    }

    @Test
    public void stopRightAfterStartStopsTheDownload() throws Exception {
        final Recorder r = new Recorder();
        controller.startDownload(url, file, r);
        controller.stopDownload(url);
        // Waits until all three parts were requested, so the stop came after the parts were
        // started.
        await(() -> starts.size() == 3);
        // The listener must still not see a finish after this pause.
        Thread.sleep(500);
        assertNull(r.finished);
    }

    @Test
    public void cancelDeletesProgressAndFile() throws Exception {
        throttle = 2000;
        final Recorder r = new Recorder();
        controller.startDownload(url, file, r);
        await(() -> !r.progress.isEmpty());
        // Progress rows exist while the download runs.
        assertFalse(DownloadDbHelper.getInstance().queryThreadProgress(url).isEmpty());
        // Cancel removes stored progress before it returns, as the next line checks right away;
        // the file's deletion is awaited separately.
        controller.cancelDownload(url);
        assertTrue(DownloadDbHelper.getInstance().queryThreadProgress(url).isEmpty());
        await(() -> !file.exists());
    }

    @Test
    public void apkDownloadOpensInstallerUnlessStoppedFromNotification() throws Exception {
        // Once done, DownloadManager opens the package installer for a file in its download
        // directory.
        DownloadManager.getInstance().startDownload(url);
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        File apk = new File(started[0].getData().getPath());
        File dir = new File(DownloadManager.getDownloadDir());
        assertEquals(dir, apk.getParentFile());
        assertArrayEquals(data, Files.readAllBytes(apk.toPath()));

        // again, the body pausing after 18000 bytes: the notification's stop broadcast stops it
        throttle = 18000;
        DownloadManager.getInstance().startDownload(url);
        final File[] part = new File[1];
        await(() -> {
            // A file of exactly 18000 bytes in the download directory marks the point where the
            // throttled body pauses.
            for (File f : dir.listFiles()) if (f.length() == 18000) part[0] = f;
            return part[0] != null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Sending the notification's content intent stops the download, and the notification is
        // gone once the looper has run.
        notifications.getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        // the rest comes after the 1 s pause; a running download would then open the installer
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertEquals(0, notifications.size());
        // The stopped download's partial file is deleted.
        await(() -> !part[0].exists());
    }
}
