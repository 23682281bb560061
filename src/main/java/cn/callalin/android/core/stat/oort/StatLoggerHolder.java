/*
 * Keeps one process-wide StatLogger. It is built on the first initInstance call from the
 * application context and the profile's name, and that name is passed to both the file store and
 * the uploader.
 */
package cn.callalin.android.core.stat.oort;

import android.content.Context;

import cn.callalin.android.core.stat.oort.profile.ProfileConfig;
import cn.callalin.android.core.stat.oort.store.FileLogStore;
import cn.callalin.android.core.stat.oort.upload.LogUploader;
import cn.callalin.android.core.utils.StringUtils;

public class StatLoggerHolder {

    private static StatLogger instance;


    /**
     * Synchronized, so concurrent first calls build only one logger. Later calls return that
     * logger and ignore their own context and profile.
     */
    public static synchronized StatLogger initInstance(Context context, ProfileConfig profileConfig) {
        if (instance != null) {
            return instance;
        }
        // Only the application context is kept, never the context that was passed in.
        Context ctx = context.getApplicationContext();
        String profileName = profileConfig.getProfileName();
        // A blank name throws before the store or uploader is built.
        if (StringUtils.isBlank(profileConfig.getProfileName())) {
            throw new IllegalArgumentException("profile name should not be null");
        }
        FileLogStore store = new FileLogStore(ctx, profileName);
        LogUploader uploader = new LogUploader(store, profileName);

        instance = new StatLogger(profileConfig, store, uploader);

        return instance;
    }

    /**
     * Returns null until initInstance has succeeded.
     */
    public static synchronized StatLogger getInstance() {
        return instance;
    }

}
