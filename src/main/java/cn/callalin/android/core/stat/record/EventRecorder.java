/*
 * Counts how often each event and label pair happens, storing the counts in a private
 * SharedPreferences file.
 */
package cn.callalin.android.core.stat.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录每个事件（eventId 与 label）发生的次数
 */
public class EventRecorder {

    public static synchronized void record(Context context, String eventId, String label) {
        SharedPreferences preferences = context.getSharedPreferences("__core_event_record", Context.MODE_PRIVATE);
        // For eventId open and label home the key is open_home, and its count goes from 0 to 1 on
        // the first call.
        String key = eventId + "_" + label;
        // The class-level lock keeps this read, increment and write from interleaving between
        // threads; apply() writes to disk in the background.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
