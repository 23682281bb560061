/*
 * Wraps call features: an 11-digit mobile number check, placing a call through ACTION_CALL, and
 * reading the outgoing call log. getLastCallRecord returns either a real CallRecord or one of the
 * shared negative sentinels, which callers test with isValid or by identity.
 */
package cn.callalin.android.core.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.callalin.android.core.config.AppConfig;

public class CallLogUtils {
    /**
     * Matches the whole string: a 1, then a digit from 3 to 8, then nine more digits, so
     * "13800000000" passes and "12800000000" fails. A null phone throws.
     */
    public static boolean isValidPhoneNumber(String phone) {
        String regex = "^1[3-8]{1}\\d{9}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public static void dialPhone(String phoneNumber) {
        Uri uri = Uri.parse("tel:" + phoneNumber);
        // ACTION_CALL places the call directly, which needs the CALL_PHONE permission; NEW_TASK is
        // required when starting an activity from a non-activity context.
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getContext().startActivity(intent);
    }

    /**
     * @param number       电话号码
     * @param dialedAfterT 这之后开始统计,可以用来排除是否在通话拨号后拨打电话,
     * @return CallRecord
     */
    public static CallRecord getLastCallRecord(String number, long dialedAfterT) {
        ContentResolver contentResolver = AppConfig.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            // Selects outgoing calls to exactly this number after dialedAfterT millis, oldest
            // first, so the row read below is the earliest such call.
            cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION},
                    "type = ? " + " and number = ? and date > ?", new String[]{
                            String.valueOf(CallLog.Calls.OUTGOING_TYPE), number,
                            String.valueOf(dialedAfterT)}, "date asc");

            // A null cursor means the log could not be queried, which is reported apart from an
            // empty result.
            if (cursor == null) {
                // 通话记录不可获取
                return CallRecord.UNAVAILABLE;
            } else {
                if (cursor.getCount() == 0) {
                    return CallRecord.NO_RECORD;
                } else {
                    cursor.moveToFirst();

                    long date = cursor.getLong(0); // 呼叫时间 millis
                    long duration = cursor.getLong(1);   // 持续时间 秒

                    return new CallRecord(duration, date);
                }
            }

        } catch (SecurityException noPermission) {
            // 没有读取通话记录的权限
            return CallRecord.NO_PERMISSION;
        } catch (Exception e) {
            // 其他异常
            return CallRecord.ERROR;
        } finally {
            IOUtils.close(cursor);
        }
    }

    public static class CallRecord {
        /**
         * Every sentinel has a negative date, so isValid is false for each of them.
         */
        public final static CallRecord UNAVAILABLE = new CallRecord(-1, -1);
        public final static CallRecord NO_RECORD = new CallRecord(-2, -2);
        public final static CallRecord NO_PERMISSION = new CallRecord(-3, -3);
        public final static CallRecord ERROR = new CallRecord(-4, -4);

        /**
         * 持续时间,秒
         */
        public long duration;
        /**
         * 时间,millis
         */
        public long date;

        public CallRecord(long duration, long date) {
            this.duration = duration;
            this.date = date;
        }

        /**
         * NO_RECORD (-2, -2) fails on date; a row with date 1000 and duration 0 passes.
         */
        public boolean isValid() {
            return date > 0 && duration >= 0;
        }
    }
}
