/*
 * Downloads one url into a file on a worker thread, showing a progress notification whose tap
 * sends the stop broadcast. When the copy ends, it starts a view activity for the saved file as an
 * Android package. Progress and completion work is posted to the UI thread through AppConfig. The
 * stopped flag, set by stopThread from DownloadManager, ends the copy loop. Any run that does not
 * finish deletes the partial file. Only a failure that was not stopped also cancels the
 * notification and removes the task from DownloadManager.
 */
package cn.callalin.android.core.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.callalin.android.core.R;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.http.ContentStream;
import cn.callalin.android.core.http.HttpClientBase;
import cn.callalin.android.core.utils.AppUtils;
import cn.callalin.android.core.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadTask extends Thread {

    private String downloadUrl;
    private File file;
    private NotificationManager notificationManager;
    private int notificationId;
    /**
     * Volatile because stopThread writes it from another thread while run polls it.
     */
    private volatile boolean stopped = false;

    public DownloadTask(String downloadUrl, File file) {
        this.downloadUrl = downloadUrl;
        this.file = file;
        // The current time cast to int gives the notification id. It also serves as the
        // PendingIntent request code, so each download gets its own stop intent.
        this.notificationId = (int) System.currentTimeMillis();
        this.notificationManager = (NotificationManager) AppConfig.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void run() {
        FileOutputStream fos = null;
        InputStream is = null;
        boolean finished = false;
        try {
            ContentStream resp = HttpClientBase.getDefault().httpGetResponse(downloadUrl);

            long totalLength = resp.getContentLength();
            is = resp.getInputStream();
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            long downloadSize = 0L;

            int n, percent = 0;
            while ((n = is.read(buffer)) != -1) {
                // Checked after each read, so a stop takes effect within one buffer. Returning
                // skips the finish step and lets finally delete the file.
                if (stopped) {
                    return;
                }

                fos.write(buffer, 0, n);
                downloadSize += n;

                // With totalLength 2000 and 150 bytes read, progress is 150*100/2000 = 7. A
                // non-positive length keeps progress at 0.
                final int progress = totalLength > 0 ? (int) (downloadSize * 100L / totalLength) : 0;
                // 每前进 5% 刷新一次通知
                if (progress >= percent) {
                    // percent advances by only 5 per update. If progress jumps from 0 to 12,
                    // updates are posted at 0 and again on following reads until percent passes
                    // progress.
                    percent += 5;
                    AppConfig.postOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ApplicationInfo appInfo = AppConfig.getContext().getApplicationInfo();
                            final RemoteViews views = new RemoteViews(AppConfig.getPackageName(), R.layout.core__progress_bar);
                            views.setProgressBar(R.id.progress_bar, 100, progress, false);
                            views.setImageViewResource(R.id.icon, appInfo.icon);
                            views.setTextViewText(R.id.description, String.format(
                                    AppConfig.getContext().getString(R.string.core__download_name),
                                    AppUtils.getAppName()));

                            Intent stopIntent = new Intent("cn.callalin.android.jifen.action.stop_download");
                            stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            stopIntent.putExtra("download_url", downloadUrl);
                            stopIntent.putExtra("notification_id", notificationId);
                            // FLAG_UPDATE_CURRENT refreshes the extras of the existing
                            // PendingIntent with this request code, so every update keeps the same
                            // stop target.
                            PendingIntent intent = PendingIntent.getBroadcast(AppConfig.getContext(), notificationId, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder b = new NotificationCompat.Builder(AppConfig.getContext());
                            b.setAutoCancel(true)
                                    .setTicker("").setContentTitle("").setContentText("")
                                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                    .setWhen(System.currentTimeMillis())
                                    .setContent(views)
                                    .setContentIntent(intent);
                            notificationManager.notify(notificationId, b.build());
                        }
                    });
                }
            }
            // Set before posting, so finally keeps the file for the viewer and skips the failure
            // cleanup.
            finished = true;

            AppConfig.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(notificationId);
                    // Removes this task from the manager; calling stopThread here only sets a flag
                    // the finished loop no longer reads.
                    DownloadManager.getInstance().stopDownload(downloadUrl);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppConfig.getContext().startActivity(intent);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.close(is);
            IOUtils.close(fos);
            // A stopped run skips this cleanup because stopDownload has already removed it from
            // DownloadManager.
            if (!finished) {
                file.delete();
                if (!stopped) {
                    AppConfig.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notificationManager.cancel(notificationId);
                            DownloadManager.getInstance().stopDownload(downloadUrl);
                        }
                    });
                }
            }
        }
    }

    public void stopThread() {
        stopped = true;
    }
}
