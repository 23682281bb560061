/*
 * Default ProfileConfig. The profile name comes from the app's "product" string resource, and both
 * strategies are SCHEDULE.
 */
package cn.callalin.android.core.stat.oort.profile;

import cn.callalin.android.core.stat.oort.strategy.LogStrategy;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ResourceUtils;

public abstract class DefaultProfile implements ProfileConfig {

    @Override
    public String getProfileName() {
        return StringUtils.getString(ResourceUtils.getStringResId("product"));
    }

    @Override
    public LogStrategy getReceiveStrategy() {
        return defaultStrategy();
    }

    @Override
    public LogStrategy getSendStrategy() {
        return defaultStrategy();
    }

    /**
     * Both strategy getters use this, so overriding it changes the send and receive strategy
     * together.
     */
    protected LogStrategy defaultStrategy() {
        return LogStrategy.SCHEDULE;
    }

}
