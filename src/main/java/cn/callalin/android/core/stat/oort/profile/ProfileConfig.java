/*
 * Supplies the profile name plus the send and receive strategies that drive uploading.
 */
package cn.callalin.android.core.stat.oort.profile;

import cn.callalin.android.core.stat.oort.strategy.LogStrategy;

public interface ProfileConfig {

    String getProfileName();

    LogStrategy getReceiveStrategy();

    LogStrategy getSendStrategy();

}
