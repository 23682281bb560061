/*
 * Keeps statistic events for one key and process in a single append-only file of JSON lines, and
 * hands out timestamped snapshots of it for upload. On its first call, write merges or deletes
 * leftover snapshots; it then trims the file through DropStrategy once it reaches the size limit,
 * and appends. rotate renames the live file to logPath.<millis> and returns those millis. writeTo,
 * remove and archive then address that snapshot by its timestamp, with -1 meaning there is none.
 * The lock serializes work on the live file, while snapshot reads and deletes run outside it.
 */
package cn.callalin.android.core.stat.oort.store;

import android.content.Context;

import cn.callalin.android.core.stat.oort.model.LogEvent;
import cn.callalin.android.core.stat.oort.util.LogFiles;
import cn.callalin.android.core.stat.oort.util.RuntimeUtils;
import cn.callalin.android.core.stat.oort.strategy.DropStrategy;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.OutputStream;

public class FileLogStore implements LogStore {

    private final Object lock = new Object();

    private final String key;

    private final String logPath;

    private final String processName;

    /**
     * Set by the first write, even one with a null event, so leftover snapshots are handled only
     * once per instance.
     */
    private boolean initialized = false;

    public FileLogStore(Context context, String key) {
        this.key = key;
        this.processName = RuntimeUtils.getProcessName(context);
        this.logPath = LogFiles.getLogPath(context, key, processName);
    }

    @Override
    public void write(LogEvent logEvent) {
        synchronized (lock) {
            if (!initialized) {
                LogFiles.removeOld(logPath, key, processName);
                initialized = true;
            }
        }

        if (logEvent == null) {
            return;
        }

        synchronized (lock) {
            // The size check comes before the append, so the file can hold just under 1 MB plus
            // one line until the next write trims it.
            if (LogFiles.isFull(logPath)) {
                LogFiles.applyDrop(logPath, DropStrategy.HYSTERESIS_FACTOR);
            }
        }

        // JSON is built outside the lock, so other writers wait only for the file work.
        String json = toJson(logEvent);
        synchronized (lock) {
            LogFiles.append(logPath, json);
        }

    }

    @Override
    public long rotate() {
        long ret = -1;
        synchronized (lock) {
            File current = new File(logPath);
            if (!current.exists()) {
                return ret;
            }

            long timestamp = currentTime();
            // rename replaces any snapshot that already has this millisecond name; a null result
            // means nothing was archived, and -1 is returned.
            String archived = LogFiles.rename(logPath, pathFor(timestamp));
            if (archived != null) {
                ret = timestamp;
            }
        }
        return ret;
    }

    @Override
    public void writeTo(long timestamp, OutputStream outputStream) {
        // -1 is what rotate returns when no snapshot was made.
        if (timestamp == -1) {
            return;
        }

        LogFiles.copyTo(pathFor(timestamp), outputStream);
    }

    @Override
    public void remove(long timestamp) {
        if (timestamp == -1) {
            return;
        }

        String path = pathFor(timestamp);
        new File(path).delete();
    }

    @Override
    public void archive(long timestamp) {
        if (timestamp == -1) {
            return;
        }

        // Appends an unsent snapshot's lines to the end of the live file and deletes the snapshot
        // once the copy succeeds, so those events go out with the next rotation.
        String path = pathFor(timestamp);
        File file = new File(path);
        synchronized (lock) {
            LogFiles.mergeInto(logPath, file);
        }
    }


    private long currentTime() {
        return System.currentTimeMillis();
    }

    private String toJson(LogEvent logEvent) {
        return JSON.toJSONString(logEvent);
    }

    /**
     * Example: logPath /x/a_k.log with timestamp 1700 gives /x/a_k.log.1700, the prefix form
     * removeOld looks for.
     */
    private String pathFor(long timestamp) {
        return logPath + "." + timestamp;
    }

}
