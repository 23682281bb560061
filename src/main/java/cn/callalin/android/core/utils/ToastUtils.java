/*
 * Shows toasts from any thread by posting messages to a lazily created Handler on the main looper,
 * whose handleMessage makes a short toast for what 1001 and a long one for 1002.
 */
package cn.callalin.android.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.callalin.android.core.config.AppConfig;

public class ToastUtils {
    public static Handler getHandler() {
        // Guards creation so only one handler is made.
        synchronized (lock) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1001:
                                Toast.makeText(AppConfig.getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                                break;
                            case 1002:
                                Toast.makeText(AppConfig.getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                                break;
                            default:
                                // do nothing
                        }
                    }
                };
            }
        }
        return handler;
    }

    /**
     * 直接显示<b>瞬时提示</b>，无法显示<b>持续提示</b>。
     */
    public static void showToast(String msg) {
        // Null or empty text is ignored; showToast only sends the short 1001 message.
        if (!TextUtils.isEmpty(msg)) {
            getHandler().obtainMessage(1001, msg).sendToTarget();
        }
    }

    /**
     * Static initializers run at class initialization, before any static method, so getHandler
     * sees this lock even though it is declared last.
     */
    private static Object lock = new Object();
    private static Handler handler;
}
