/*
 * Turns the current network type into one of two caller-supplied LogStrategy values, then decides
 * whether that strategy may send now. The decision combines the remote protect switch with the
 * shared UploadState that LogStrategy.SCHEDULE updates around each send.
 */
package cn.callalin.android.core.stat.oort.strategy;

import cn.callalin.android.core.UploadState;
import cn.callalin.android.core.utils.NetworkUtils;

/**
 * 该类辅助检查当前网络环境是否允许发送，以及优先发送哪一条策略对应日志
 */
public class UploadStrategyChecker {

    /**
     * 判断当前网络环境是否允许传输
     *
     * @param wifiStrategy   wifi环境下的策略
     * @param mobileStrategy 移动网络环境下的策略
     */
    public static boolean canUpload(LogStrategy wifiStrategy, LogStrategy mobileStrategy) {
        // A null result from pickStrategy, such as having no network, makes isStrategyOpen return
        // false.
        return isStrategyOpen(pickStrategy(wifiStrategy, mobileStrategy));
    }

    /**
     * 根据当前网络环境获取对应的传输策略
     *
     * @param wifiStrategy   wifi环境下的策略
     * @param mobileStrategy 移动网络环境下的策略
     */
    public static LogStrategy pickStrategy(LogStrategy wifiStrategy, LogStrategy mobileStrategy) {
        LogStrategy logStrategy;
        // NetworkUtils reports 1 for wifi, 0 for mobile and -1 for no network. Any other code also
        // yields null, so unknown network types never upload.
        switch (NetworkUtils.getNetworkType()) {
            case 1: // wifi环境
                logStrategy = wifiStrategy;
                break;
            case 0: // 移动网络环境
                logStrategy = mobileStrategy;
                break;
            case -1: // 无网络环境
                logStrategy = null;
                break;
            default: // 其它网络环境
                logStrategy = null;
                break;
        }
        return logStrategy;
    }

    /**
     * 判断某一策略是否需要传输日志
     */
    private static boolean isStrategyOpen(LogStrategy logStrategy) {
        // 若不允许指定策略，则一律不可发送
        boolean couldOperate = logStrategy != null;
        // 若固定策略不可传输，则一律不可发送
        couldOperate = couldOperate && ServerProtectStrategy.BY_REMOTE_CONFIG.couldUpload();
        // This returns false when there is no strategy, or when the remote protect switch is off,
        // before any strategy is examined.
        if (!couldOperate) {
            return false;
        }
        // Only REAL_TIME and SCHEDULE can open. NONE and ON_LAUNCH are always closed here.
        switch (logStrategy) {
            case NONE:
                return false;
            case ON_LAUNCH:
                return false;
            case REAL_TIME:
                return true;
            case SCHEDULE:
                // With the last upload at 1,000,000 ms and the time now 1,059,999 ms, only 59,999
                // ms have passed, so the check falls through to the pending count. A count of 99
                // returns false, and 100 returns true.
                if (UploadState.getLastUploadTime() + 60000L <= System.currentTimeMillis()) {
                    return true;
                }
                return UploadState.getPendingSize() >= 100L;
            default:
                return false;
        }
    }
}
