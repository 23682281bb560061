/*
 * Shows progress, alert and confirm dialogs, plus toasts, from any thread. When called off the
 * main thread, a dialog method hands its build-and-show step to the activity's UI thread and
 * blocks the caller until the dialog exists, so the caller still gets the Dialog object back.
 * Toasts are always posted through a handler bound to the main looper and do not wait.
 */
package cn.callalin.android.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * 用途：封装对话框的显示，使其可以强制在主线程进行显示。
 */
public class DialogUtils {

    /**
     * The handler is bound to the main looper, so Runnables posted from any thread run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示无取消按钮的对话框。
     *
     * @param message 显示的信息
     */
    public static ProgressDialog showProgressDialog(final Activity activity, final String message) {
        // A null or finishing activity shows nothing and returns null. Callers must handle a null
        // dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (isMainThread()) {
            return showProgressDialogNow(activity, message);
        } else {
            // The calling thread blocks until the UI thread has created and shown the dialog. The
            // result is null if creation threw.
            return (ProgressDialog) runDialogOnMainThread(activity, new Callable() {

                @Override
                public Object call() throws Exception {
                    return createDialog();
                }

                public Dialog createDialog() throws Exception {
                    return showProgressDialogNow(activity, message);
                }
            });
        }
    }

    /**
     * 直接在本线程显示无取消按钮的对话框。
     *
     * @param message 显示的信息
     */
    @SuppressWarnings("deprecation")
    private static ProgressDialog showProgressDialogNow(Activity activity, final String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        // With cancelable off, the back key cannot dismiss the dialog, so the caller must dismiss
        // it.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showAlertDialog(final Activity activity, final String title, final String message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (isMainThread()) {
            return showAlertDialogNow(activity, title, message);
        } else {
            return (AlertDialog) runDialogOnMainThread(activity, new Callable() {

                @Override
                public Object call() throws Exception {
                    return createDialog();
                }

                public Dialog createDialog() throws Exception {
                    return showAlertDialogNow(activity, title, message);
                }
            });
        }
    }

    private static AlertDialog showAlertDialogNow(Activity activity, final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message);
        // A null listener means a click on the button simply closes the dialog.
        builder.setPositiveButton("确定", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        // The title is fixed to "确认" ("Confirm").
        return showTitledConfirmDialog(activity, "确认", message, listener, cancelListener);
    }

    public static AlertDialog showTitledConfirmDialog(final Activity activity, final String title, final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (isMainThread()) {
            return showConfirmDialogNow(activity, title, message, listener, cancelListener);
        } else {
            return (AlertDialog) runDialogOnMainThread(activity, new Callable() {

                @Override
                public Object call() throws Exception {
                    return createDialog();
                }

                public Dialog createDialog() throws Exception {
                    return showConfirmDialogNow(activity, title, message, listener, cancelListener);
                }
            });
        }
    }

    private static AlertDialog showConfirmDialogNow(Activity activity, final String title, final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener cancelListener) {
        // Unlike showAlertDialogNow, this path uses createAlertBuilder, so on API 11 and above it
        // gets the Holo Light theme.
        AlertDialog.Builder builder = createAlertBuilder(activity);
        builder.setTitle(title).setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static Dialog runDialogOnMainThread(Activity activity, final Callable<Dialog> callable) {
        // A one-element array lets the anonymous Runnable hand its result back, because a captured
        // local must be final.
        final Dialog[] dialogHolder = new Dialog[1];
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {

            public void run() {
                try {
                    dialogHolder[0] = callable.call();
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                }
                // The countdown runs even when the callable throws, so the waiting thread is
                // always released.
                latch.countDown();
            }
        });
        try {
            // If the wait is interrupted, the holder is returned as it stands, possibly still
            // null.
            latch.await();
        } catch (InterruptedException e) {
            LogUtils.debug("默认替换", e);
        }
        return dialogHolder[0];
    }


    /**
     * 是否运行在主线程。
     *
     * @return true-运行在主线程
     */
    public static boolean isMainThread() {
        // This is true only when the current thread is the main looper's thread.
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * 显示Toast
     */
    public static void showToast(String message) {
        // The application-wide context from AppConfig is used, so no activity is needed.
        DialogUtils.showToastOnMainThread(AppConfig.getContext(), message);
    }

    /**
     * 显示Toast
     */
    public static void showToastOnMainThread(final Context context, final String message) {
        // The toast is posted even when the caller is already on the main thread, so it appears
        // only after the current main-thread work finishes.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 根据版本创建构造对话框
     */
    public static AlertDialog.Builder createAlertBuilder(Activity activity) {
        // This branch runs on API 11 (Honeycomb) and above, where the themed constructor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            return new AlertDialog.Builder(activity);
        }
    }
}
