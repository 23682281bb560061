/*
 * Contract for a rotating event log: write events, rotate to a timestamped snapshot, then send,
 * delete or re-merge that snapshot by its timestamp.
 */
package cn.callalin.android.core.stat.oort.store;

import cn.callalin.android.core.stat.oort.model.LogEvent;

import java.io.OutputStream;

public interface LogStore {

    void write(LogEvent logEvent);

    /**
     * 轮转日志流（即备份一份 log 下来，并新建一个日志文件写入新日志）
     *
     * @return 备份的 log 文件对应的 timestamp
     */
    long rotate();

    void remove(long timestamp);

    void archive(long timestamp);

    void writeTo(long timestamp, OutputStream outputStream);

}
