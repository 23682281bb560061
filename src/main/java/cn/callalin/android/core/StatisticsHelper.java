package cn.callalin.android.core;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.stat.oort.event.EventStat;

/**
 * 统计事件的快捷入口
 */
public class StatisticsHelper {

    public static void onEvent(String eventId, String eventName) {
        EventStat.onEvent(AppConfig.getContext(), eventId, eventName);
    }

    public static void onShare(String shareId) {
        EventStat.onEvent(AppConfig.getContext(), "core", "分享-" + shareId);
    }

    public static void onCallPhone(String pageUrl) {
        EventStat.onEvent(AppConfig.getContext(), "core", "打电话-" + pageUrl);
    }
}
