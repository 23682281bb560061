/*
 * Turns each logged call into a LogEvent, then on an executor writes it to the store, increments a
 * persisted event count and, when the send and receive strategies allow, uploads the current log.
 * Uploading rotates the store to get a log id and tells the chosen strategy before sending. The
 * uploader's callback then removes the log on success or archives it on failure, and notifies the
 * strategy either way. The limit and count live in CorePreferences and reach the strategy as a
 * LimitConfig snapshot.
 */
package cn.callalin.android.core.stat.oort.dispatch;

import cn.callalin.android.core.CorePreferences;
import cn.callalin.android.core.stat.oort.model.LimitConfig;
import cn.callalin.android.core.stat.oort.model.LogConfig;
import cn.callalin.android.core.stat.oort.model.LogEvent;
import cn.callalin.android.core.stat.oort.profile.ProfileConfig;
import cn.callalin.android.core.stat.oort.store.LogStore;
import cn.callalin.android.core.stat.oort.strategy.LogStrategy;
import cn.callalin.android.core.stat.oort.strategy.UploadStrategyChecker;
import cn.callalin.android.core.stat.oort.upload.LogUploader;
import cn.callalin.android.core.stat.oort.util.RuntimeUtils;
import cn.callalin.android.core.utils.NetworkUtils;

import java.util.Map;
import java.util.concurrent.Executor;

public class LogDispatcher {

    private final LogStore store;
    private final LogUploader uploader;

    private final LogStrategy sendStrategy;
    private final LogStrategy receiveStrategy;

    private final Executor executor;

    /**
     * CorePreferences is initialised here, before any task can read or update the log count.
     */
    public LogDispatcher(ProfileConfig profileConfig, LogStore store, LogUploader uploader) {
        this.store = store;
        this.uploader = uploader;

        this.sendStrategy = profileConfig.getSendStrategy();
        this.receiveStrategy = profileConfig.getReceiveStrategy();

        this.executor = RuntimeUtils.newExecutor();

        CorePreferences.init();
    }

    public void enqueue(String eventId, String label, Map<String, String> params, long duration) {
        // The timestamp is taken on the caller's thread, so it marks when the event was logged
        // rather than when the task runs.
        LogEvent event = new LogEvent(eventId, label, params, System.currentTimeMillis(), duration);
        executor.execute(new DispatchTask(event));
    }

    private boolean shouldUpload() {
        return UploadStrategyChecker.canUpload(sendStrategy, receiveStrategy);
    }

    private LogConfig buildTask() {
        LogStrategy strategy = UploadStrategyChecker.pickStrategy(sendStrategy, receiveStrategy);
        // Snapshot of the stored limit and count at the moment of this upload. All three strategy
        // callbacks receive this same object.
        LimitConfig limit = new LimitConfig(CorePreferences.getLogLimit(), CorePreferences.getLogCount());

        return new LogConfig(strategy, limit);
    }

    private void upload(final LogConfig config) {
        // Without a connection nothing is rotated or sent, and the saved event stays in the store.
        if (NetworkUtils.isNetworkConnected()) {
            // The id returned here is the one the callback later removes or archives.
            final long logId = store.rotate();

            config.getStrategy().onPreSend(config.getLimit());

            uploader.upload(logId, new LogUploader.UploadCallback() {
                @Override
                public void onSuccess(long id) {
                    store.remove(id);

                    config.getStrategy().onSendSuccess(config.getLimit());
                }

                @Override
                public void onFailure(long id) {
                    store.archive(id);

                    config.getStrategy().onSendFail(config.getLimit());
                }
            });
        }
    }

    private void save(LogEvent event) {
        store.write(event);

        // Read-then-write of the persisted count, once per saved event. buildTask reads this count
        // for the strategy.
        CorePreferences.setLogCount(CorePreferences.getLogCount() + 1);
    }

    private class DispatchTask implements Runnable {

        private final LogEvent event;

        private DispatchTask(LogEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Saving comes first, so the new event is already in the store when the upload
            // decision is made.
            save(event);

            if (shouldUpload()) {
                LogConfig config = buildTask();

                upload(config);
            }
        }
    }

}
