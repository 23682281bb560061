package cn.callalin.android.core.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用配置：应用启动时在 Application.onCreate 中调用 init
 */
public class AppConfig {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ActivityTracker activityTracker = new ActivityTracker();

    private static Application application;
    private static volatile boolean ready;
    private static boolean debug;
    private static boolean statEnabled = true;
    private static ConfigValueProvider userCityProvider;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static int launchTimes;
    private static String firstTime;

    /**
     * 初始化，再次调用时以新的 application 为准
     */
    public static void init(Application app) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(activityTracker);
        }
        application = app;
        debug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        SharedPreferences preferences = app.getSharedPreferences("__core_app_config", Context.MODE_PRIVATE);
        launchTimes = preferences.getInt("launch_times", 0) + 1;
        firstTime = preferences.getString("first_time", null);
        if (firstTime == null) {
            firstTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        }
        preferences.edit().putInt("launch_times", launchTimes).putString("first_time", firstTime).apply();

        app.registerActivityLifecycleCallbacks(activityTracker);
        ready = true;
    }

    public static Context getContext() {
        return application;
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isStatEnabled() {
        return statEnabled;
    }

    public static void setStatEnabled(boolean enabled) {
        statEnabled = enabled;
    }

    public static ConfigValueProvider getUserCityProvider() {
        return userCityProvider;
    }

    public static void setUserCityProvider(ConfigValueProvider provider) {
        userCityProvider = provider;
    }

    public static int getLaunchTimes() {
        return launchTimes;
    }

    public static String getFirstTime() {
        return firstTime;
    }

    /**
     * 在后台线程池中执行
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 在主线程执行
     */
    public static void postOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity.clear();
            }
        }
    }
}
