/*
 * Times event spans in memory. A start stores the current time under an eventId_label key; the
 * matching end removes it, turns it into elapsed milliseconds and optionally merges extra params.
 * Every public method is synchronized on the class, which guards the shared map. Nothing is
 * persisted, so pending starts are lost when the process ends.
 */
package cn.callalin.android.core.stat.oort.tracker;

import android.support.annotation.NonNull;

import cn.callalin.android.core.utils.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 时长记录器
 */
public class DurationTracker {

	
	/**
	 * Holds at most one pending start per key. Starting again before end replaces the earlier
	 * start time.
	 */
	private static Map<String,DurationEntry> durations = new HashMap<>();

    /**
     * 开始记录埋点时长
     * @param eventId 事件
     * @param label 标签
     */
    public static synchronized void start(String eventId, String label) {
        startWithParams(eventId, label, null);
    }


    /**
     * 开始记录埋点时长
     * @param eventId 事件
     * @param label 标签
     * @param params 参数
     */
    public static synchronized void startWithParams(String eventId, String label, Map<String, String> params) {
        String key = buildKey(eventId, label);
        // The duration field holds the start timestamp until end replaces it.
        DurationEntry entry = new DurationEntry(System.currentTimeMillis(), params);
        durations.put(key ,entry);
    }

    /**
     * 记录埋点时长
     * @param eventId 事件
     * @param label 标签
     * @return  DurationEntry
     */
    @NonNull
    public static synchronized DurationEntry end(String eventId, String label) {
        return endWithParams(eventId, label, null);
    }

    /**
     * 记录埋点时长，合并参数
     * @param eventId 事件
     * @param label 标签
     * @param params 参数
     * @return  DurationEntry
     */
    @NonNull
    public static synchronized DurationEntry endWithParams(String eventId, String label, Map<String, String> params) {
        // Because the entry is removed, a second end for the same key finds nothing.
        DurationEntry entry = durations.remove(buildKey(eventId, label));
        if (entry == null) {
            // When no start is found, a fresh entry with duration -1 and no params is returned, so
            // the result is never null.
            return new DurationEntry(-1, null);
        }
        // The start timestamp becomes elapsed time: started at 1000 and ended at 4500 gives 3500.
        entry.setDuration(System.currentTimeMillis() - entry.getDuration());

        return mergeParams(entry, params);
    }

    private static String buildKey(String eventId, String label) {
        // The underscore join turns eventId "a" and label "b" into "a_b"; a null label gives
        // "a_null".
        return eventId + "_" + label;
    }

    private static DurationEntry mergeParams(DurationEntry entry, Map<String, String> params) {
        if (!CollectionUtils.isEmpty(params)) {
            if (CollectionUtils.isEmpty(entry.getParams())) {
                // The caller's map is adopted as it is, not copied.
                entry.setParams(params);
            } else {
                for (String key : params.keySet()) {
                    // Keys given at end overwrite same-named keys given at start, and are written
                    // into the map the entry already holds.
                    entry.getParams().put(key, params.get(key));
                }
            }
        }
        return entry;
    }

    
    public static class DurationEntry {
        /**
         * Start time in milliseconds while pending, elapsed milliseconds after end, or -1 when end
         * found no start.
         */
        private long duration;
        private Map<String,String> params;


        public DurationEntry(long duration, Map<String, String> params) {
            this.duration = duration;
            this.params = params;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public Map<String,String> getParams() {
            return params;
        }

        public void setParams(Map<String,String> params) {
            this.params = params;
        }
    }
}
