/*
 * Holds two immutable long limits, a byte total and a count, fixed at construction and exposed
 * only through getters.
 */
package cn.callalin.android.core.stat.oort.model;

public class LimitConfig {

    private final long maxBytes;

    private final long maxCount;

    public LimitConfig(long maxBytes, long maxCount) {
        this.maxBytes = maxBytes;
        this.maxCount = maxCount;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public long getMaxCount() {
        return maxCount;
    }
}
