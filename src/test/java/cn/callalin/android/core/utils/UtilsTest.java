/*
 * Robolectric tests of the small helpers in core.utils: phone numbers and the call log, the image
 * loader, throttled runners, leak tracking, log levels, network type names, market links, the
 * process check and resource lookup. The call log is served by CallLogProvider, whose static
 * result each step sets to a cursor or an exception before calling CallLogUtils. Runners take an
 * injected clock, so day and interval boundaries are stepped in milliseconds instead of waited
 * for.
 */
package cn.callalin.android.core.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.GregorianCalendar;

import cn.callalin.android.core.R;
import cn.callalin.android.core.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppConfig.init(app);
    }

    /**
     * Answers every query with result, ignoring all query arguments: a Cursor is returned as is
     * and a RuntimeException is thrown. The other operations do nothing.
     */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static so the test can set it for the instance Robolectric creates; left null, queries
         * return a null cursor.
         */
        static Object result;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            if (result instanceof RuntimeException) {
                throw (RuntimeException) result;
            }
            return (Cursor) result;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneNumbersCallLogAndDialling() {
        assertTrue(CallLogUtils.isValidPhoneNumber("13812345678"));
        assertFalse(CallLogUtils.isValidPhoneNumber("12812345678"));

        // call_log is the authority of the platform's CallLog, so CallLogUtils' queries reach this
        // provider.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        MatrixCursor cursor = new MatrixCursor(new String[]{"date", "duration"});
        cursor.addRow(new Object[]{1000L, 30L});
        CallLogProvider.result = cursor;
        // The row's date and duration come back, and the cursor is closed after reading.
        CallLogUtils.CallRecord record = CallLogUtils.getLastCallRecord("13812345678", 0);
        assertEquals(1000L, record.date);
        assertEquals(30L, record.duration);
        assertTrue(cursor.isClosed());
        CallLogProvider.result = cursor = new MatrixCursor(new String[]{"date", "duration"});
        // An empty cursor gives the shared NO_RECORD instance and is closed too.
        assertSame(CallLogUtils.CallRecord.NO_RECORD, CallLogUtils.getLastCallRecord("13812345678", 0));
        assertTrue(cursor.isClosed());
        CallLogProvider.result = new SecurityException();
        // A SecurityException from the query, the platform's reaction to missing permission, maps
        // to NO_PERMISSION.
        assertSame(CallLogUtils.CallRecord.NO_PERMISSION, CallLogUtils.getLastCallRecord("13812345678", 0));

        CallLogUtils.dialPhone("13812345678");
        // The call is started as an activity, which the shadow application records.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:13812345678", intent.getDataString());
    }

    @Test
    public void imageLoaderIsInitialisedOnce() {
        assertTrue(ImageLoaderUtils.getImageLoader().isInited());
        assertSame(ImageLoaderUtils.getImageLoader(), ImageLoaderUtils.getImageLoader());
    }

    @Test
    public void runnersThrottle() {
        final int[] runs = {0};
        Runnable task = () -> runs[0]++;
        // With a 60 s interval, a second call right after the first is refused without running the
        // task.
        RunnerLimits.IntervalRunner interval = RunnerLimits.IntervalRunner.getInstance(app, "utils-test", 60000);
        assertTrue(interval.runIfAllowed(task));
        assertFalse(interval.runIfAllowed(task));
        assertEquals(1, runs[0]);

        // An hour before midnight in the default time zone; both runners read now[0] as their
        // clock and share the preferences file clocked under different names.
        final long[] now = {new GregorianCalendar(2024, 0, 1, 23, 0).getTimeInMillis()};
        SharedPreferences preferences = app.getSharedPreferences("clocked", 0);
        RunnerLimits.DailyRunner daily = new RunnerLimits.DailyRunner("daily", preferences, () -> now[0]);
        interval = new RunnerLimits.IntervalRunner("interval", 3600000, preferences, () -> now[0]);
        assertTrue(daily.runIfAllowed(task));
        assertTrue(interval.runIfAllowed(task));
        // 23:59:59.999 is still the same day, so the daily runner refuses; one millisecond later
        // the day has changed and it runs.
        now[0] += 3600000 - 1;
        assertFalse(daily.runIfAllowed(task));
        now[0] += 1;
        assertTrue(daily.runIfAllowed(task));
        // At exactly 3600000 ms after its last run the interval runner still refuses, and it runs
        // one millisecond later, so the interval must be exceeded.
        assertFalse(interval.runIfAllowed(task));
        now[0] += 1;
        assertTrue(interval.runIfAllowed(task));
    }

    @Test
    public void leakTrackerCountsOnlyInDebug() {
        // Without the debuggable flag, tracking is ignored and the report is empty.
        LeakTracker.track(this);
        assertEquals("", LeakTracker.dumpLeakReport());
        // The flag is set on the application's info and AppConfig is initialised again before
        // tracking resumes; two tracks of the same object then give a leak count of 2 with nothing
        // destroyed.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppConfig.init(app);
        LeakTracker.track(this);
        LeakTracker.track(this);
        assertTrue(LeakTracker.dumpLeakReport().contains(
                "className:" + UtilsTest.class.getName() + ",leakCount=2,createCount=2,destroyedCount=0"));
    }

    @Test
    public void logLevelFilters() {
        int level = LogUtils.getLevel();
        // The level is restored in finally so later tests see the old value even if an assert
        // fails.
        try {
            LogUtils.setLevel(Log.WARN);
            LogUtils.d("level", "debug");
            LogUtils.w("level", "warn");
            // At WARN the debug message is dropped and only the warning reaches the log.
            assertEquals(1, ShadowLog.getLogsForTag("level").size());
            assertEquals("warn", ShadowLog.getLogsForTag("level").get(0).msg);
        } finally {
            LogUtils.setLevel(level);
        }
    }

    @Test
    public void networkTypeNames() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Each pair is a network type and a subtype; the expected names are wifi, g2 for GPRS, g3
        // for HSPA, then unknown with no active network.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA}};
        String names = "";
        for (int[] c : cases) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            names += NetworkUtils.getNetworkTypeName() + " ";
        }
        connectivity.setActiveNetworkInfo(null);
        assertEquals("wifi g2 g3 unknown", names + NetworkUtils.getNetworkTypeName());
    }

    @Test
    public void marketProcessAndResources() {
        MarketUtils.openAppMarket();
        // The market link is built from the package name.
        assertEquals("market://details?id=cn.callalin.android.core", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(ProcessUtils.isMainProcess(app));
        // A resource name is looked up to its generated R.string id.
        assertEquals(R.string.product, ResourceUtils.getStringResId("product"));
    }
}
