/*
 * Each method writes one debug line under the tag AnalyticsAgent with the call's name and
 * arguments; the context argument is never read.
 */
package cn.callalin.android.core.stat.analytics;

import android.content.Context;

import cn.callalin.android.core.utils.LogUtils;

/**
 * Stand-in for an outside analytics service that can't be had here: it only logs each call at
 * debug level and sends nothing anywhere.
 */
public class AnalyticsAgent {

    private static final String TAG = "AnalyticsAgent";

    public static void onEvent(Context context, String eventId, String label) {
        LogUtils.debug(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        LogUtils.debug(TAG, "onEventDuration " + eventId + " " + label + " " + duration);
    }

    public static void onEventStart(Context context, String eventId, String label) {
        LogUtils.debug(TAG, "onEventStart " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        LogUtils.debug(TAG, "onEventEnd " + eventId + " " + label);
    }

    public static void onPageStart(Context context, String pageName) {
        LogUtils.debug(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        LogUtils.debug(TAG, "onPageEnd " + pageName);
    }
}
