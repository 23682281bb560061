package cn.callalin.android.core.download;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import cn.callalin.android.core.http.HttpClientBase;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Map;

/**
 * 多线程断点续传下载：每个线程用 Range 下载文件的一段，各线程的进度存在 DownloadDbHelper 中
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static final int THREAD_COUNT = 3;

    private final String url;
    private final File file;
    private DownloadListener listener;
    private volatile boolean stopped;
    private volatile boolean cancelled;
    private volatile boolean failed;
    private int fileLength;
    private int downloadLength;
    private int percent = -1;

    public FileDownloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 下载，完成、停止或失败后返回
     */
    public void download() {
        boolean complete = false;
        try {
            complete = downloadParts();
        } catch (Exception e) {
            LogUtils.warn(TAG, "download failed: " + url, e);
        }
        if (cancelled) {
            clear();
        } else if (complete) {
            DownloadDbHelper.getInstance().delete(url);
            if (listener != null) listener.onFinish(file);
        } else if (!stopped && listener != null) {
            listener.onError();
        }
    }

    private boolean downloadParts() throws IOException, InterruptedException {
        OkHttpClient client = HttpClientBase.getDefault().getHttpClient();
        Response head = client.newCall(newRequest().head().build()).execute();
        IOUtils.close(head.body());
        fileLength = head.isSuccessful() ? MiscUtils.parseInt(head.header("Content-Length"), -1) : -1;
        if (fileLength <= 0) {
            throw new IOException("HTTP " + head.code() + ", length " + fileLength);
        }

        Map<Integer, Integer> progress = DownloadDbHelper.getInstance().queryThreadProgress(url);
        if (progress.isEmpty()) {
            for (int i = 0; i < THREAD_COUNT; i++) {
                progress.put(i, 0);
            }
            DownloadDbHelper.getInstance().insertLogs(url, progress, fileLength);
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.setLength(fileLength);
        } finally {
            raf.close();
        }

        for (int done : progress.values()) {
            downloadLength += done;
        }
        int block = (fileLength + THREAD_COUNT - 1) / THREAD_COUNT;
        Thread[] threads = new Thread[THREAD_COUNT];
        for (int i = 0; i < THREAD_COUNT; i++) {
            final int threadId = i;
            final int done = progress.containsKey(i) ? progress.get(i) : 0;
            final int start = i * block;
            final int end = Math.min(fileLength, start + block) - 1;
            threads[i] = new Thread() {
                @Override
                public void run() {
                    if (start + done <= end) downloadPart(threadId, start + done, end, done);
                }
            };
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        return !stopped && !failed && downloadLength == fileLength;
    }

    private void downloadPart(int threadId, int from, int end, int done) {
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            Response response = HttpClientBase.getDefault().getHttpClient().newCall(
                    newRequest().header("Range", "bytes=" + from + "-" + end).build()).execute();
            in = response.body().byteStream();
            if (response.code() != 206) {
                throw new IOException("HTTP " + response.code() + " for a Range request");
            }
            out = new RandomAccessFile(file, "rw");
            out.seek(from);
            byte[] buffer = new byte[8192];
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                DownloadDbHelper.getInstance().updateLogs(url, Collections.singletonMap(threadId, done));
                onDownloaded(n);
            }
        } catch (Exception e) {
            LogUtils.warn(TAG, "thread " + threadId + " failed: " + url, e);
            failed = true;
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
    }

    private synchronized void onDownloaded(int n) {
        downloadLength += n;
        int p = (int) (downloadLength * 100L / fileLength);
        if (p != percent) {
            percent = p;
            if (listener != null) listener.onProgress(p);
        }
    }

    private Request.Builder newRequest() {
        return HttpClientBase.getDefault().prepareBuilder().url(url).header("Accept-Encoding", "identity");
    }

    /**
     * 停止下载，进度保留，可再次下载时续传
     */
    public void stopDownload() {
        stopped = true;
    }

    /**
     * 取消下载，删除进度与已下载的文件
     */
    public void cancel() {
        cancelled = true;
        stopped = true;
        clear();
    }

    private void clear() {
        DownloadDbHelper.getInstance().delete(url);
        file.delete();
    }
}
