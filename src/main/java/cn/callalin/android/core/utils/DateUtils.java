/*
 * Day comparison that delegates to RunnerLimits.DailyRunner.isSameDay.
 */
package cn.callalin.android.core.utils;

import java.util.Date;

public class DateUtils {

    public static boolean isSameDay(Date day1, Date day2) {
        return RunnerLimits.DailyRunner.isSameDay(day1, day2);
    }
}
