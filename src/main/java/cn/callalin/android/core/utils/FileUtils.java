/*
 * Reads a whole file into memory as UTF-8 text, returning null instead of throwing.
 */
package cn.callalin.android.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * @return 文件的文本内容（UTF-8），文件不存在或无法读取时为 null
     */
    public static String readText(String path) {
        File file = new File(path);
        // isFile is false for directories as well as for missing paths.
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.debug("FileUtils", e);
            return null;
        } finally {
            IOUtils.close(in);
        }
    }
}
