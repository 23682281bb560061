/*
 * Decides whether today's daily-active event has already been logged. The last active date is kept
 * in a static field that is loaded from and saved to CorePreferences.
 */
package cn.callalin.android.core.stat.oort.tracker;

import cn.callalin.android.core.CorePreferences;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.stat.oort.event.EventStat;
import cn.callalin.android.core.utils.DateUtils;

import java.util.Date;

public class DailyActiveTracker {

    /**
     * Static, so every instance shares it, and each new instance reloads it from preferences.
     */
    private static volatile Date lastActiveDate;

    public DailyActiveTracker() {
        lastActiveDate = loadLastActiveDate();
    }

    /**
     * 当天首次调用时，记录一次日活跃
     */
    public void trackDailyActive() {
        // When stats are disabled, nothing is logged and the date is not updated, so a later call
        // the same day can still log once stats are enabled.
        if (!isActiveToday() && AppConfig.isStatEnabled()) {
            // The -1 duration makes EventStat report this as a plain event.
            EventStat.logEventWithParams("core", "日活跃启动", null, -1);
            lastActiveDate = new Date();
            saveActiveDate(lastActiveDate);
        }
    }

    private static boolean isActiveToday() {
        return DateUtils.isSameDay(new Date(), lastActiveDate);
    }

    private static Date loadLastActiveDate() {
        long lastActiveDateMils = CorePreferences.getLastActiveTime();
        return new Date(lastActiveDateMils);
    }

    private static void saveActiveDate(Date date) {
        CorePreferences.setLastActiveTime(date.getTime());
    }

}
