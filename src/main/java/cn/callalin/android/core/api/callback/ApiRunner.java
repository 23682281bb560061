/*
 * Runs an ApiCallback's request off the UI thread and delivers its lifecycle callbacks back on the
 * UI thread. execute moves to the UI thread if needed, start calls onApiStarted there, and
 * runRequest hands request() to AppConfig.execute. The outcome is posted back as onApiSuccess or
 * onApiFailure, and onApiFinished is posted after it from the finally block. A
 * WeakRefLostException from any callback is logged and swallowed, so a holder that is gone just
 * stops receiving calls. getMessage pulls a readable message out of an exception chain.
 */
package cn.callalin.android.core.api.callback;

import android.os.Looper;

import cn.callalin.android.core.api.exception.WeakRefLostException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.LogUtils;

public class ApiRunner {

    public static <T> void execute(final ApiCallback<T> callback) {
        // Comparing with the main looper's thread ensures onApiStarted always runs on the UI
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            start(callback);
        } else {
            AppConfig.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApiRunner.start(callback);
                }
            });
        }
    }

    private static void start(ApiCallback callback) {
        try {
            callback.onApiStarted();
            // If onApiStarted throws WeakRefLostException, the request never runs and no
            // onApiFinished follows.
            runRequest(callback);
        } catch (WeakRefLostException e) {
            LogUtils.debug("", e);
        }
    }

    private static <T> void runRequest(final ApiCallback<T> callback) {
        AppConfig.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // request() runs on the AppConfig executor, so it must not touch views
                    // directly.
                    final T data = callback.request();
                    AppConfig.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onApiSuccess(data);
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("", e);
                            }
                        }
                    });
                } catch (final Exception ex) {
                    LogUtils.debug("", ex);
                    // A lost reference inside request() skips onApiFailure, but the finally block
                    // still posts onApiFinished.
                    if (ex instanceof WeakRefLostException) return;

                    AppConfig.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onApiFailure(ex);
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("", e);
                            }
                        }
                    });
                } finally {
                    AppConfig.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onApiFinished();
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("", e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Prefers the root cause's message; if that is empty, it recurses on the direct cause and then
     * falls back to e's own message. Example: "timeout" wrapping a cause with no message gives
     * root message empty, the recursive call returns empty, so "timeout" is returned.
     */
    public static String getMessage(Throwable e) {
        Throwable root = rootCause(e);
        String message = root.getMessage();
        if (StringUtils.isEmpty(message)) {
            message = e.getCause() != null ? getMessage(e.getCause()) : "";
            return StringUtils.isEmpty(message) && e.getMessage() != null ? e.getMessage() : message;
        }
        return message;
    }

    private static Throwable rootCause(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }
}
