package cn.callalin.android.core.stat.oort.strategy;

import cn.callalin.android.core.UploadState;
import cn.callalin.android.core.stat.oort.util.FileUtils;

/**
 * 日志丢弃策略
 */
public enum DropStrategy {
    /**
     * Deletes the whole file, so nothing is left pending and the counter goes back to zero.
     */
    ALL { // 删除全部数据
        @Override
        public void drop(String filePath) {
            FileUtils.deleteFile(filePath);
            UploadState.setPendingSize(0);
        }
    },
    LOW_PRIORITY { // 删除低优先级
        @Override
        public void drop(String filePath) {
        }
    },
    FIX_NUM { // 删除固定条数数据
        @Override
        public void drop(String filePath) {
            int num = 50;
            FileUtils.dropLines(filePath, num);
            UploadState.setPendingSize(UploadState.getPendingSize() - num);
        }
    },
    HYSTERESIS_FACTOR { // 滞后因子剔除数据
        @Override
        public void drop(String filePath) {
            // Drops up to 524288 bytes (512 KiB). The number of lines actually dropped is
            // subtracted from the pending count.
            long droppedLines = FileUtils.dropBytes(filePath, 524288L);
            UploadState.setPendingSize(UploadState.getPendingSize() - droppedLines);
        }
    };

    public abstract void drop(String filePath);
}
