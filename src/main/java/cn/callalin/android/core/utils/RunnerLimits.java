/*
 * Limits how often a task runs, recording the last run in a shared preferences file so the limit
 * holds across restarts. ThrottledRunner.runIfAllowed runs a task only when isThrottled is false
 * and then calls markExecuted; IntervalRunner enforces a rolling interval from the last run, while
 * DailyRunner allows one run per calendar day. Both cache one runner per key in a static map, so
 * every caller with the same key shares its lock and state.
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.callalin.android.core.config.TimeProvider;

public class RunnerLimits {
    private static final String TAG = RunnerLimits.class.getSimpleName();

    public static abstract class ThrottledRunner {
        /**
         * @return true if last run time is within the throttling interval
         */
        public abstract boolean isThrottled();

        /**
         * marks this task as executed
         */
        public abstract void markExecuted();

        /**
         * if not throttled, run the task and mark this task as executed
         *
         * @param runnable the task to run
         * @return true if executed this task
         */
        public synchronized boolean runIfAllowed(Runnable runnable) {
            // Locked on the runner, so two threads sharing it cannot both pass the check. A null
            // runnable returns false; if the task throws, markExecuted is skipped and the next
            // call may run it again.
            boolean runned = false;
            if (runnable != null) {
                if (isThrottled()) {
                    LogUtils.i(TAG, "时间所限，还不能运行");
                } else {
                    runnable.run();
                    markExecuted();
                    runned = true;
                }
            }
            return runned;
        }
    }

    public static class IntervalRunner extends ThrottledRunner {
        public final static long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
        protected static Map<String, IntervalRunner> instances = new HashMap<>();

        private final String runAfterKey;
        private final long intervalMillis;
        private final SharedPreferences sharedPreferences;
        private final TimeProvider clock;

        IntervalRunner(String interalUnique, long intervalMillis, SharedPreferences sharedPreferences, TimeProvider clock) {
            this.intervalMillis = intervalMillis;
            this.clock = clock;
            // The stored key extends the map key with a suffix: "sync" with interval 3600000 gives
            // map key "sync_3600000" and preference key "sync_3600000_run_after".
            this.runAfterKey = String.format("%s_%s", interalUnique, "run_after");
            this.sharedPreferences = sharedPreferences;
        }

        @Nullable
        synchronized public static IntervalRunner getInstance(Context context, String interalUnique, long intervalInMillis) {
            // Empty names and non-positive intervals return null, so callers must check.
            if (StringUtils.isEmpty(interalUnique) || intervalInMillis <= 0) {
                return null;
            }
            // The interval is part of the key, so one name with two intervals gives two
            // independent runners.
            String uniqueKey = String.format("%s_%s", interalUnique, intervalInMillis);
            IntervalRunner runner = instances.get(uniqueKey);

            if (runner == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("__runners_shared_preference", Context.MODE_PRIVATE);
                runner = new IntervalRunner(uniqueKey, intervalInMillis, sharedPreferences, TimeProvider.SystemTimeProvider.INSTANCE);
                instances.put(uniqueKey, runner);
            }
            return runner;
        }

        synchronized public static IntervalRunner getDailyInstance(Context context, String dayUnique) {
            // A rolling 24-hour window from the last run, unlike DailyRunner, which resets when
            // the calendar day changes.
            return getInstance(context, dayUnique, ONE_DAY_MILLIS);
        }

        @Override
        synchronized public void markExecuted() {
            // Stores the earliest next run, not the run time: a run at 1000 with interval 3600000
            // saves 3601000.
            long runAfter = clock.now() + intervalMillis;

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(runAfterKey, runAfter);
            // apply updates the in-memory values at once and writes to disk in the background.
            editor.apply();
        }

        @Override
        synchronized public boolean isThrottled() {
            // A missing key reads -1, so a never-run task is not throttled; at exactly runAfter it
            // is still throttled.
            long runAfter = sharedPreferences.getLong(runAfterKey, -1);
            return clock.now() <= runAfter;
        }

    }

    public static class DailyRunner extends ThrottledRunner {

        private static Map<String, DailyRunner> instances = new HashMap<>();
        private final String namespace;
        private final SharedPreferences sharedPreferences;
        private final TimeProvider clock;

        DailyRunner(String namespace, SharedPreferences sharedPreferences, TimeProvider clock) {
            this.sharedPreferences = sharedPreferences;
            this.namespace = namespace;
            this.clock = clock;
        }

        @Nullable
        synchronized public static DailyRunner getInstance(Context context, String dayUnique) {
            if (StringUtils.isEmpty(dayUnique)) {
                return null;
            }
            // This string is both the map key and the preference key holding the last run time in
            // millis.
            String uniqueKey = String.format("%s_%s", "__day_runner", dayUnique);
            DailyRunner dayRunner = instances.get(uniqueKey);

            if (!instances.containsKey(uniqueKey)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("__runners_shared_preference", Context.MODE_PRIVATE);
                dayRunner = new DailyRunner(uniqueKey, sharedPreferences, TimeProvider.SystemTimeProvider.INSTANCE);
                instances.put(uniqueKey, dayRunner);
            }
            return dayRunner;
        }

        @Override
        synchronized public boolean isThrottled() {
            Date today = new Date(clock.now());
            Date lastDate = getLastRunDate();
            // Compares year and day of year in the default time zone; a run at 23:50 leaves 00:10
            // the next day unthrottled.
            return isSameDay(today, lastDate);
        }

        static boolean isSameDay(Date day1, Date day2) {
            if (day1 != null && day2 != null) {
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(day1);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(day2);
                boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
                return sameYear && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
            }
            return false;
        }

        @Nullable
        synchronized Date getLastRunDate() {
            long millis = sharedPreferences.getLong(namespace, -1);
            // Absent or non-positive stored values give null, which isSameDay treats as not the
            // same day.
            return millis > 0 ? new Date(millis) : null;
        }

        @Override
        synchronized public void markExecuted() {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(namespace, clock.now());
            editor.apply();
        }

    }
}
