/*
 * Sends one rotated log snapshot to ReceiverApi on a background thread and reports the outcome.
 * upload ignores timestamp -1. Otherwise the task reads the whole snapshot into memory as a JSON
 * array through LogStore.writeTo, posts the bytes and calls back with the same timestamp. The
 * caller can then remove or archive that snapshot.
 */
package cn.callalin.android.core.stat.oort.upload;

import cn.callalin.android.core.stat.oort.api.ReceiverApi;
import cn.callalin.android.core.stat.oort.store.LogStore;
import cn.callalin.android.core.stat.oort.util.RuntimeUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;

public class LogUploader {

    private final LogStore store;

    private final String key;

    /**
     * One worker with an unbounded queue, so uploads run one at a time in the order they were
     * submitted.
     */
    private final Executor executor = RuntimeUtils.newExecutor();

    public LogUploader(LogStore store, String key) {
        this.store = store;
        this.key = key;
    }

    public void upload(long timestamp, UploadCallback callback) {
        if (timestamp != -1) {
            executor.execute(new UploadTask(timestamp, callback));
        }
    }

    private class UploadTask implements Runnable {

        private long timestamp;

        private UploadCallback callback;

        public UploadTask(long timestamp, UploadCallback callback) {
            this.timestamp = timestamp;
            this.callback = callback;
        }

        @Override
        public void run() {
            ByteArrayOutputStream bos = null;
            boolean success = false;
            try {
                bos = new ByteArrayOutputStream();
                store.writeTo(timestamp, bos);
                ReceiverApi receiverApi = new ReceiverApi(key);
                success = receiverApi.send(bos.toByteArray());
            } catch (OutOfMemoryError e) {
                LogUtils.debug("默认替换", e);
            } finally {
                IOUtils.close(bos);
                // Runs on the worker thread once per task; success requires send to return true.
                if (success) {
                    callback.onSuccess(timestamp);
                } else {
                    callback.onFailure(timestamp);
                }
            }
        }

    }

    public static interface UploadCallback {


        void onSuccess(long timestamp);

        void onFailure(long timestamp);

    }

}
