/*
 * Stream helpers: close without throwing, copy until end of stream, and write text as UTF-8.
 */
package cn.callalin.android.core.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * 安静地关闭，null 与关闭时的异常都被忽略
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.debug("IOUtils", e);
            }
        }
    }

    /**
     * Does not close or flush either stream; the caller keeps ownership. Returns the number of
     * bytes copied, 0 for an empty input.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Does not flush or close out.
     */
    public static void write(String content, OutputStream out) throws IOException {
        out.write(content.getBytes("UTF-8"));
    }
}
