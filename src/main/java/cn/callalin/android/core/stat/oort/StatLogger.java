/*
 * Public entry point for statistic events. Each call is passed to a LogDispatcher, built from the
 * profile, store and uploader, which queues the event to be stored and possibly uploaded.
 */
package cn.callalin.android.core.stat.oort;

import cn.callalin.android.core.stat.oort.dispatch.LogDispatcher;
import cn.callalin.android.core.stat.oort.profile.ProfileConfig;
import cn.callalin.android.core.stat.oort.store.LogStore;
import cn.callalin.android.core.stat.oort.upload.LogUploader;

import java.util.Map;

public class StatLogger {

    private final LogDispatcher dispatcher;

    /**
     * Package-private, so only code in this package can create one, as StatLoggerHolder does.
     */
    StatLogger(ProfileConfig profileConfig, LogStore store, LogUploader uploader) {
        this.dispatcher = new LogDispatcher(profileConfig, store, uploader);
    }

    public void logEvent(String eventId, String label) {
        // Plain events carry no params and a duration of 0.
        logEventWithDuration(eventId, label, null, 0);
    }

    public void logEventWithDuration(String eventId, String label, Map<String, String> params, long duration) {
        dispatcher.enqueue(eventId, label, params, duration);
    }

}
