/*
 * Static facade for app statistics. Each event goes to EventRecorder and/or AnalyticsAgent, then
 * to this package's StatLogger for storage and upload. Page calls and paired start/end calls use
 * DurationTracker to time a span and log it as a duration event. The first page start of a day
 * also logs a daily-active event. The logger is built when the class loads, using an anonymous
 * DefaultProfile.
 */
package cn.callalin.android.core.stat.oort.event;

import android.content.Context;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.stat.analytics.AnalyticsAgent;
import cn.callalin.android.core.stat.record.EventRecorder;
import cn.callalin.android.core.stat.oort.StatLogger;
import cn.callalin.android.core.stat.oort.StatLoggerHolder;
import cn.callalin.android.core.stat.oort.profile.DefaultProfile;
import cn.callalin.android.core.stat.oort.tracker.DailyActiveTracker;
import cn.callalin.android.core.stat.oort.tracker.DurationTracker;

import java.util.Map;

public class EventStat {

    /**
     * DefaultProfile is abstract, so an empty anonymous subclass is needed; it keeps all the
     * defaults.
     */
    static private StatLogger logger = StatLoggerHolder.initInstance(AppConfig.getContext(), new DefaultProfile() {

    });
    /**
     * Constructing the tracker loads the saved last-active date into its static field.
     */
    static private DailyActiveTracker pageTracker = new DailyActiveTracker();

    public static void logEventWithParams(String eventId, String label, Map<String, String> params, long duration) {
        EventRecorder.record(AppConfig.getContext(), eventId, label);
        // Zero or negative durations, such as the -1 used for daily-active, go to AnalyticsAgent
        // as a plain event. The StatLogger still receives the raw duration.
        if (duration > 0) {
            AnalyticsAgent.onEventDuration(AppConfig.getContext(), eventId, label, duration);
        } else {
            AnalyticsAgent.onEvent(AppConfig.getContext(), eventId, label);
        }

        dispatch(eventId, label, params, duration);
    }


    /**
     * 页面启动
     * 1.当天首次调用时，记录一次日活跃
     * 2.开始记录时长
     */
    public static void onPageStart(Context context, String pageName) {
        // Logs daily-active only when the saved date is not today, before the page timer starts.
        pageTracker.trackDailyActive();

        AnalyticsAgent.onPageStart(context, pageName);

        // All pages share the event id _PAGE_DURATION and are told apart by their page name.
        DurationTracker.start("_PAGE_DURATION", pageName);
    }

    /**
     * 页面结束
     * 1.记录时长
     */
    public static void onPageEnd(Context context, String pageName) {
        AnalyticsAgent.onPageEnd(context, pageName);

        // If no matching start exists, the entry's duration is -1, and that value is dispatched.
        DurationTracker.DurationEntry entry = DurationTracker.end("_PAGE_DURATION", pageName);
        recordDuration("_PAGE_DURATION", pageName, entry.getDuration());

    }

    // 记录事件埋点
    private static void recordEvent(String eventId, String label) {
        dispatch(eventId, label, null, 0);
    }

    // 记录时长埋点
    private static void recordDuration(String eventId, String label, long duration) {
        dispatch(eventId, label, null, duration);
    }

    private static void dispatch(String eventId, String label, Map<String, String> params, long duration) {
        // Falls back to the holder when the field is null. If no logger exists at all, the event
        // is dropped silently.
        if (logger == null) {
            logger = StatLoggerHolder.getInstance();

            if (logger == null) {
                return;
            }
        }
        logger.logEventWithDuration(eventId, label, params, duration);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EventRecorder.record(context, eventId, label);
        AnalyticsAgent.onEvent(context, eventId, label);

        recordEvent(eventId, label);
    }

    /**
     * Unlike onEvent, this does not pass through EventRecorder.
     */
    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        AnalyticsAgent.onEventDuration(context, eventId, label, duration);

        recordDuration(eventId, label, duration);
    }


    public static void onEventStart(Context context, String eventId, String label) {
        AnalyticsAgent.onEventStart(context, eventId, label);

        DurationTracker.start(eventId, label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        AnalyticsAgent.onEventEnd(context, eventId, label);

        DurationTracker.DurationEntry entry = DurationTracker.end(eventId, label);
        if (entry == null) {
            recordEvent(eventId, label);
        } else {
            recordDuration(eventId, label, entry.getDuration());
        }
    }
}
