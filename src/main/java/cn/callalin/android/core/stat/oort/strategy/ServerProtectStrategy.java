/*
 * Decides whether uploading is allowed at all. NONE and BY_CLIENT_CONFIG always allow it, and only
 * BY_REMOTE_CONFIG asks ConfigManager for its protect switch.
 */
package cn.callalin.android.core.stat.oort.strategy;

import cn.callalin.android.core.config.ConfigManager;

/**
 * 系统本身对于服务器的保护策略
 */
public enum ServerProtectStrategy {
    NONE {
        @Override
        public boolean couldUpload() {
            return true;
        }
    }, BY_CLIENT_CONFIG {
        @Override
        public boolean couldUpload() {
            return true;
        }
    }, BY_REMOTE_CONFIG {
        @Override
        public boolean couldUpload() {
            return ConfigManager.getInstance().getOORTProtectSwitch();
        }
    };

    public abstract boolean couldUpload();
}
