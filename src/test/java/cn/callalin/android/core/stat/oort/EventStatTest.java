/*
 * Robolectric tests of the event statistics pipeline, run against a MockWebServer that plays both
 * the remote config service and the log receiver. Every HTTP call from the default client is
 * rerouted to that server by an interceptor added in setUp and removed in tearDown. The server's
 * dispatcher records receiver posts in sent and answers all other paths with a config carrying
 * protect. Tests set the remote switch through remoteSwitch, the network through network, and
 * upload bookkeeping through UploadState. They then wait with await and read log files line by
 * line through lines. EventStat's own log is shared by the whole JVM, so each test matches its
 * events by a label made unique with System.nanoTime.
 */
package cn.callalin.android.core.stat.oort;

import static cn.callalin.android.core.stat.oort.strategy.LogStrategy.*;
import static cn.callalin.android.core.stat.oort.strategy.UploadStrategyChecker.canUpload;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.callalin.android.core.CorePreferences;
import cn.callalin.android.core.UploadState;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.ConfigManager;
import cn.callalin.android.core.http.HttpClientBase;
import cn.callalin.android.core.stat.oort.dispatch.LogDispatcher;
import cn.callalin.android.core.stat.oort.event.EventStat;
import cn.callalin.android.core.stat.oort.model.LogEvent;
import cn.callalin.android.core.stat.oort.profile.DefaultProfile;
import cn.callalin.android.core.stat.oort.store.FileLogStore;
import cn.callalin.android.core.stat.oort.strategy.LogStrategy;
import cn.callalin.android.core.stat.oort.tracker.DailyActiveTracker;
import cn.callalin.android.core.stat.oort.upload.LogUploader;
import cn.callalin.android.core.stat.oort.util.FileUtils;
import cn.callalin.android.core.stat.oort.util.LogFiles;
import cn.callalin.android.core.stat.oort.util.RuntimeUtils;
import cn.callalin.android.core.utils.RunnerLimits;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EventStatTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Receiver posts in arrival order; tests take them with a timeout, since uploads run off the
     * test thread.
     */
    private final BlockingQueue<RecordedRequest> sent = new LinkedBlockingQueue<>();
    /**
     * Served as oort_protect_value in every non-receiver response; volatile because the server's
     * thread reads it while remoteSwitch writes it.
     */
    private volatile String protect;
    /**
     * Status returned for receiver posts; the upload test sets 500 to make an upload fail.
     */
    private volatile int receiverCode = 200;
    private Application ctx;
    /**
     * Keeps path and query but swaps scheme, host and port, so any request the production code
     * builds lands on the mock server whatever address it names.
     */
    private final Interceptor toServer = chain -> {
        Request r = chain.request();
        return chain.proceed(r.newBuilder().url(r.httpUrl().newBuilder().scheme("http")
                .host(server.getHostName()).port(server.getPort()).build()).build());
    };

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        AppConfig.init(ctx);
        CorePreferences.init();
        HttpClientBase.getDefault().getHttpClient().interceptors().add(toServer);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Only the receiver path is recorded; anything else is answered as a config
                // request.
                if (r.getPath().startsWith("/api/open/receiver/send.htm")) {
                    sent.add(r);
                    return new MockResponse().setResponseCode(receiverCode).setBody("{\"success\":true}");
                }
                return new MockResponse().setBody("{\"success\":true,\"data\":{\"oort_protect_value\":\"" + protect + "\"}}");
            }
        });
    }

    @After
    public void tearDown() {
        // Removed so later tests do not reroute to this server, which the rule shuts down after
        // each test.
        HttpClientBase.getDefault().getHttpClient().interceptors().remove(toServer);
    }

    @Test
    public void onEventWritesOneJsonLineAndSwitchOffKeepsIt() throws Exception {
        remoteSwitch("false");
        network(ConnectivityManager.TYPE_WIFI);
        // With the remote switch off, not even real-time strategy on wifi permits upload, so the
        // event stays in the local log.
        assertFalse(canUpload(REAL_TIME, REAL_TIME));
        // The path comes from EventStat's JVM-wide store, which earlier tests may already have
        // written to; the nanoTime label picks out only this test's line.
        String label = "e" + System.nanoTime(), log = eventStatLog();
        EventStat.onEvent(ctx, "core", label);
        await(() -> lines(log, label).size() > 0);
        JSONObject line = lines(log, label).get(0);
        assertEquals(1, lines(log, label).size());
        assertEquals("core", line.getString("group"));
        // A plain onEvent has no start and end pair, so its duration is written as 0.
        assertEquals(0, line.getLongValue("duration"));
    }

    @Test
    public void dailyActiveOnceADayAndDuration() throws Exception {
        // No active network keeps uploads from draining the log while lines are counted.
        network(-1);
        AppConfig.setStatEnabled(true);
        String label = "p" + System.nanoTime(), daily = "日活跃启动", log = eventStatLog();
        // Moving the last active time back one day (86400000 ms) makes the next start count as a
        // new day's activity.
        CorePreferences.setLastActiveTime(System.currentTimeMillis() - 86400000L);
        new DailyActiveTracker();
        // Daily lines are counted relative to whatever earlier tests left in the shared log.
        int before = lines(log, daily).size();
        EventStat.onPageStart(ctx, "page");
        // The second page start must not add another daily line: the assert below expects exactly
        // one more.
        EventStat.onPageStart(ctx, "page");
        EventStat.onEventStart(ctx, "core", label);
        // The 30 ms pause between start and end is the lower bound the duration assert checks.
        Thread.sleep(30);
        EventStat.onEventEnd(ctx, "core", label);
        await(() -> lines(log, label).size() > 0);
        assertEquals(before + 1, lines(log, daily).size());
        assertTrue(lines(log, label).get(0).getLongValue("duration") >= 30);
        // The last active time must have been moved to the present, within a minute.
        assertTrue(CorePreferences.getLastActiveTime() > System.currentTimeMillis() - 60000L);
    }

    @Test
    public void uploadPostsLogAndMergesItBackOnFailure() throws Exception {
        remoteSwitch("true");
        network(ConnectivityManager.TYPE_WIFI);
        // A separate store and uploader under the name up keep this file apart from EventStat's
        // shared log, so the directory can be checked for emptiness.
        FileLogStore store = new FileLogStore(ctx, "up");
        LogUploader uploader = new LogUploader(store, "up");
        String log = LogFiles.getLogPath(ctx, "up", RuntimeUtils.getProcessName(ctx));
        File dir = new File(log).getParentFile();
        // REAL_TIME on wifi with the switch on uploads at once; the body arrives gzip-compressed
        // and holds a JSON array of events.
        new LogDispatcher(profile(REAL_TIME), store, uploader).enqueue("core", "sent", null, 5);
        RecordedRequest r = sent.poll(20, TimeUnit.SECONDS);
        JSONArray body = JSON.parseArray(Okio.buffer(Okio.source(new GZIPInputStream(r.getBody().inputStream()))).readUtf8());
        assertEquals(1, body.size());
        assertEquals("sent", body.getJSONObject(0).getString("event"));
        // After a successful upload nothing is left in the log directory.
        await(() -> dir.list().length == 0);

        // Second round: the receiver fails with 500, and a last upload time of 1000 ms after the
        // epoch is long past, so SCHEDULE permits upload as uploadStrategyCheckerRules shows.
        receiverCode = 500;
        UploadState.setPendingSize(5);
        UploadState.setLastUploadTime(1000L);
        new LogDispatcher(profile(SCHEDULE), store, uploader).enqueue("core", "kept", null, 0);
        assertNotNull(sent.poll(20, TimeUnit.SECONDS));
        // On failure the last upload time stays unchanged and the event is merged back: pending
        // grows from 5 to 6, the kept line is in the log again, and the log file is the only file
        // left.
        await(() -> UploadState.getLastUploadTime() == 1000L);
        assertEquals(6, UploadState.getPendingSize());
        assertEquals(1, lines(log, "kept").size());
        assertArrayEquals(new String[]{new File(log).getName()}, dir.list());
    }

    @Test
    public void uploadStrategyCheckerRules() throws Exception {
        remoteSwitch("true");
        network(-1);
        // No network blocks upload whatever the strategies.
        assertFalse(canUpload(REAL_TIME, REAL_TIME));
        network(ConnectivityManager.TYPE_WIFI);
        // As these asserts show, the first strategy governs on wifi and the second on mobile.
        assertTrue(canUpload(REAL_TIME, NONE));
        network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(canUpload(REAL_TIME, NONE));
        assertTrue(canUpload(NONE, REAL_TIME));
        long now = System.currentTimeMillis();
        UploadState.setLastUploadTime(now - 1000L);
        UploadState.setPendingSize(99);
        // SCHEDULE with the last upload 1 s ago: 99 pending entries are not enough, 100 are.
        assertFalse(canUpload(NONE, SCHEDULE));
        UploadState.setPendingSize(100);
        assertTrue(canUpload(NONE, SCHEDULE));
        UploadState.setPendingSize(0);
        // With nothing pending, a last upload 60 s ago is old enough on its own.
        UploadState.setLastUploadTime(now - 60000L);
        assertTrue(canUpload(NONE, SCHEDULE));
    }

    @Test
    public void fullLogIsTrimmedOnNextWrite() throws Exception {
        FileLogStore store = new FileLogStore(ctx, "trim");
        String log = LogFiles.getLogPath(ctx, "trim", RuntimeUtils.getProcessName(ctx));
        // A log of the same store for the process named with :push; trimming this process's log
        // must leave it alone.
        File otherProcessLog = new File(LogFiles.getLogPath(ctx, "trim", RuntimeUtils.getProcessName(ctx) + ":push"));
        Files.write(otherProcessLog.toPath(), "{}\n".getBytes("UTF-8"));
        PrintWriter out = new PrintWriter(log);
        for (int i = 0; i < 10486; i++) { // 100 bytes a line: just over 1 MiB
            out.printf("%099d\n", i);
        }
        out.close();
        UploadState.setPendingSize(10486);
        store.write(new LogEvent("core", "new", null, 0, 0));
        List<String> kept = Files.readAllLines(new File(log).toPath());
        long size = new File(log).length();
        // The write trims from the front to below 524288 bytes while keeping more than 500000,
        // then appends the new event after the newest old line, 10485.
        assertTrue(size + "", size > 500000 && size < 524288);
        assertTrue(kept.get(kept.size() - 1).contains("\"new\""));
        assertEquals(String.format("%099d", 10485), kept.get(kept.size() - 2));
        // The pending size is rewritten to one less than the lines now in the file.
        assertEquals(kept.size() - 1, UploadState.getPendingSize());
        assertTrue(otherProcessLog.exists());

        out = new PrintWriter(log);
        for (int i = 0; i < 10; i++) { // 10 bytes a line
            out.printf("%09d\n", i);
        }
        out.close();
        assertEquals(3, FileUtils.dropBytes(log, 30));
        assertEquals(String.format("%09d", 3), Files.readAllLines(new File(log).toPath()).get(0));
    }

    private void remoteSwitch(String value) throws Exception {
        protect = value;
        ConfigManager.getInstance();
        // the config refresh is throttled by a runner kept per JVM: start from a fresh one
        ((Map<?, ?>) field(null, RunnerLimits.IntervalRunner.class, "instances")).clear();
        // A new ConfigManager fetches config from the mock server; the await returns only once the
        // singleton reports the served value.
        new ConfigManager();
        await(() -> value.equals(ConfigManager.getInstance().getConfigValue("oort_protect_value")));
    }

    private void network(int type) {
        // A negative type means no active network; otherwise a connected network of that type with
        // subtype 0.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static DefaultProfile profile(LogStrategy strategy) {
        // Fixes the strategy a LogDispatcher gets from its profile, so a test picks REAL_TIME or
        // SCHEDULE directly.
        return new DefaultProfile() {
            @Override
            protected LogStrategy defaultStrategy() {
                return strategy;
            }
        };
    }

    /** EventStat's store is built once per JVM, under the files dir of the test that loaded it */
    private static String eventStatLog() throws Exception {
        // Walks EventStat.logger, then StatLogger.dispatcher, then LogDispatcher.store, then
        // FileLogStore.logPath; renaming any of these private fields breaks the chain.
        Object dispatcher = field(field(null, EventStat.class, "logger"), StatLogger.class, "dispatcher");
        return (String) field(field(dispatcher, LogDispatcher.class, "store"), FileLogStore.class, "logPath");
    }

    /**
     * Reads a declared, possibly private field of class c; pass null as o for a static field.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static List<JSONObject> lines(String path, String event) throws Exception {
        List<JSONObject> ret = new ArrayList<>();
        File f = new File(path);
        // A missing file counts as having no lines; every line present must parse as a JSON
        // object.
        for (String l : f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<String>()) {
            JSONObject o = JSON.parseObject(l);
            if (event.equals(o.getString("event"))) {
                ret.add(o);
            }
        }
        return ret;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms and fails with timed out after 20 s, the same limit the tests give
        // sent.poll.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
