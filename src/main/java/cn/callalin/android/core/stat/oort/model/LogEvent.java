/*
 * Immutable record of one logged event: group, event name, extra context, timestamp and duration.
 * FileLogStore serializes it with fastjson into one JSON line, so these public fields form the
 * stored format. The extras map is kept by reference, not copied.
 */
package cn.callalin.android.core.stat.oort.model;

import java.util.Map;

public class LogEvent {

    /**
     * 统计的分组，代表统计属于哪一方。
     */
    public final String group;

    /**
     * 统计的事件，代表具体事件。
     */
    public final String event;

    /**
     * 事件发生时候的上下文信息。
     */
    public final Map<String, String> extras;

    /**
     * 这条数据回调产生的时间
     */
    public final long timestamp;

    /**
     * 这个事件的耗时
     */
    public final long duration;

    public LogEvent(String group, String event, Map<String, String> extras, long timestamp, long duration) {
        this.group = group;
        this.event = event;
        this.extras = extras;
        this.timestamp = timestamp;
        this.duration = duration;
    }

}
