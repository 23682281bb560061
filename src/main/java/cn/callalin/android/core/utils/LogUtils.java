/*
 * Gates calls to android.util.Log behind one process-wide minimum priority. Each method compares
 * its Log constant against getLevel and either forwards to Log, returning its result, or returns
 * 0; the variants taking a Throwable append its stack trace on a new line, and the long-named
 * methods just delegate to the short ones.
 */
package cn.callalin.android.core.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import cn.callalin.android.core.config.AppConfig;

public class LogUtils {

    /**
     * The default level is computed on first access to this holder, reading AppConfig.isDebug() at
     * that moment: DEBUG in debug builds, ERROR otherwise.
     */
    private static class LogLevelHolder {
        // 默认日志级别
        static volatile int level = AppConfig.isDebug() ? Log.DEBUG : Log.ERROR;
    }

    /**
     * The volatile field lets every thread see the new level without taking this lock.
     */
    public static synchronized void setLevel(int level) {
        LogLevelHolder.level = level;
    }

    public static int getLevel() {
        return LogLevelHolder.level;
    }

    public static int v(String tag, String msg) {
        // Priorities rise VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6; with the release default
        // ERROR, 2 >= 6 fails and nothing is logged.
        if (Log.VERBOSE >= getLevel()) {
            return Log.v(tag, msg);
        } else {
            return 0;
        }
    }

    public static int d(String tag, String msg) {
        if (Log.DEBUG >= getLevel()) {
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int debug(String tag, Throwable throwable) {
        if (Log.DEBUG >= getLevel()) {
            return Log.d(tag, getStackTraceString(throwable));
        }
        return 0;
    }

    public static int d(String tag, String msg, Throwable throwable) {
        if (Log.DEBUG >= getLevel()) {
            return Log.d(tag, msg + "\n" + getStackTraceString(throwable));
        }
        return 0;
    }

    public static int i(String tag, String msg) {
        if (Log.INFO >= getLevel()) {
            return Log.i(tag, msg);
        }
        return 0;
    }

    public static int i(String tag, String msg, Throwable throwable) {
        if (Log.INFO >= getLevel()) {
            return Log.i(tag, msg + "\n" + getStackTraceString(throwable));
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg) {
        if (Log.WARN >= getLevel()) {
            return Log.w(tag, msg);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg, Throwable throwable) {
        if (Log.WARN >= getLevel()) {
            return Log.w(tag, msg + "\n" + getStackTraceString(throwable));
        } else {
            return 0;
        }
    }

    public static int w(String tag, Throwable throwable) {
        if (Log.WARN >= getLevel()) {
            return Log.w(tag, getStackTraceString(throwable));
        } else {
            return 0;
        }
    }

    public static int e(String tag, String msg) {
        if (Log.ERROR >= getLevel()) {
            return Log.e(tag, msg);
        }
        return 0;
    }

    public static int debug(String tag, String msg) {
        return d(tag, msg);
    }

    public static int info(String tag, String msg) {
        return i(tag, msg);
    }

    public static int warn(String tag, String msg, Throwable throwable) {
        return w(tag, msg, throwable);
    }

    public static int error(String tag, String msg) {
        return e(tag, msg);
    }

    public static int logException(String tag, Throwable throwable) {
        // Logged at WARN, so it is dropped only when the level is above WARN.
        return w(tag, throwable);
    }

    public static String getStackTraceString(Throwable tr) {
        // A null throwable gives an empty trace, so the Throwable variants still log the message
        // followed by a newline.
        if (tr == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }
}
