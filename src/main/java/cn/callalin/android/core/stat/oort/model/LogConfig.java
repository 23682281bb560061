/*
 * Bundles a LogStrategy with a LimitConfig as one immutable setting; both references are stored as
 * given, so a null is kept and returned unchanged.
 */
package cn.callalin.android.core.stat.oort.model;

import cn.callalin.android.core.stat.oort.strategy.LogStrategy;

public class LogConfig {

    private final LogStrategy strategy;

    private final LimitConfig limit;

    public LogConfig(LogStrategy strategy, LimitConfig limit) {
        this.strategy = strategy;
        this.limit = limit;
    }

    public LogStrategy getStrategy() {
        return strategy;
    }

    public LimitConfig getLimit() {
        return limit;
    }

}
