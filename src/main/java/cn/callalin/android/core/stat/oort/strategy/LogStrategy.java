/*
 * Each constant supplies three hooks meant to run around one log send: before it, after it
 * succeeds, and after it fails. Only SCHEDULE has non-empty hooks. They write the shared static
 * UploadState, and UploadStrategyChecker reads that same state to decide when a scheduled send is
 * due again.
 */
package cn.callalin.android.core.stat.oort.strategy;

import cn.callalin.android.core.UploadState;
import cn.callalin.android.core.stat.oort.model.LimitConfig;

/**
 * 日志传输策略
 */
public enum LogStrategy {
    NONE { // 不传递日志
        @Override
        public void onPreSend(LimitConfig limitConfig) {

        }

        @Override
        public void onSendSuccess(LimitConfig limitConfig) {

        }

        @Override
        public void onSendFail(LimitConfig limitConfig) {

        }
    }, ON_LAUNCH { // 启动时
        @Override
        public void onPreSend(LimitConfig limitConfig) {

        }

        @Override
        public void onSendSuccess(LimitConfig limitConfig) {

        }

        @Override
        public void onSendFail(LimitConfig limitConfig) {

        }
    }, REAL_TIME { // 实时
        @Override
        public void onPreSend(LimitConfig limitConfig) {

        }

        @Override
        public void onSendSuccess(LimitConfig limitConfig) {

        }

        @Override
        public void onSendFail(LimitConfig limitConfig) {

        }
    }, SCHEDULE { // 定时
        @Override
        public void onPreSend(LimitConfig limitConfig) {
            // Setting the pending count to zero and the last-upload time to now restarts both
            // triggers that UploadStrategyChecker tests for SCHEDULE: 60 seconds elapsed, or 100
            // pending entries.
            UploadState.setPendingSize(0);
            UploadState.setLastUploadTime(System.currentTimeMillis());
        }

        @Override
        public void onSendSuccess(LimitConfig limitConfig) {

        }

        @Override
        public void onSendFail(LimitConfig limitConfig) {
            // A null config leaves the state unchanged. Otherwise the config's max count is added
            // back, so a pending count of 0 after onPreSend becomes 50 when the max count is 50.
            if (limitConfig != null) {
                UploadState.setPendingSize(UploadState.getPendingSize() + limitConfig.getMaxCount());
                UploadState.setLastUploadTime(limitConfig.getMaxBytes());
            }
        }
    };

    public abstract void onPreSend(LimitConfig limitConfig);

    public abstract void onSendSuccess(LimitConfig limitConfig);

    public abstract void onSendFail(LimitConfig limitConfig);
}
