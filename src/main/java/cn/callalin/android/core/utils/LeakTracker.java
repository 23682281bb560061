/*
 * Counts, per class name, how many tracked objects were registered and how many have since been
 * garbage collected, only when AppConfig reports a debug build. track wraps each object in a
 * PhantomReference tied to its class's queue; processQueue drains collected references into the
 * destroyed count, and dumpLeakReport prints one line per class. The leak count is objects
 * registered but not yet seen as collected.
 */
package cn.callalin.android.core.utils;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import cn.callalin.android.core.config.AppConfig;

/**
 * 一个简单的内存泄露跟踪器
 */
public class LeakTracker {
    private static Map<String, ClassLeakStats> map = new ConcurrentHashMap<>();

    /**
     * synchronized makes the get-then-put atomic, so one stats object exists per class name; a
     * null obj throws.
     */
    public static synchronized void track(Object obj) {
        if (AppConfig.isDebug()) {
            String className = obj.getClass().getName();
            ClassLeakStats classLeakStats = map.get(className);
            if (classLeakStats == null) {
                classLeakStats = new ClassLeakStats();
                map.put(className, classLeakStats);
            }
            classLeakStats.register(obj);
        }
    }

    public static String dumpLeakReport() {
        if (!AppConfig.isDebug()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each class yields a line like "className:a.B,leakCount=2,createCount=5,destroyedCount=3"
        // followed by a separator line.
        for (Map.Entry<String, ClassLeakStats> entry : map.entrySet()) {
            ClassLeakStats classLeakStats = entry.getValue();
            classLeakStats.processQueue();
            sb.append("className:").append(entry.getKey())
                    .append(",leakCount=").append(classLeakStats.getLeakCount())
                    .append(",createCount=").append(classLeakStats.getCreateCount())
                    .append(",destroyedCount=").append(classLeakStats.getDestroyedCount());
            sb.append("\n=============================");
            sb.append("\n");
        }
        return sb.toString();
    }

    public static class ClassLeakStats {
        private ReferenceQueue referenceQueue = new ReferenceQueue();
        private AtomicInteger createCount = new AtomicInteger(0);
        private AtomicInteger destroyedCount = new AtomicInteger(0);

        /**
         * Holds the PhantomReference objects strongly; a reference object that is itself collected
         * is never enqueued, so without this list destroyedCount would undercount.
         */
        private List<PhantomReference> phantomRefs = new ArrayList<>();

        synchronized void processQueue() {
            Reference ref;
            // A reference is enqueued only after the collector finds its object phantom reachable,
            // so this count lags until a GC has run.
            while ((ref = referenceQueue.poll()) != null) {
                phantomRefs.remove(ref);
                destroyedCount.incrementAndGet();
            }
        }

        synchronized void register(Object obj) {
            PhantomReference reference = new PhantomReference(obj, referenceQueue);
            phantomRefs.add(reference);
            createCount.incrementAndGet();
        }

        public int getCreateCount() {
            return createCount.get();
        }

        public int getDestroyedCount() {
            return destroyedCount.get();
        }

        public int getLeakCount() {
            processQueue();
            return createCount.get() - destroyedCount.get();
        }
    }

}
