/*
 * File operations behind FileLogStore. They build the per-key, per-process log path under the
 * app's files directory, append lines, rename the live file into a snapshot, stream a snapshot out
 * as a JSON array, and fold leftover snapshots back in. The live log counts as full at 1 MB, and
 * applyDrop hands trimming to a DropStrategy. I/O exceptions in append, copyTo and mergeInto are
 * logged through LogUtils and swallowed, so their callers see none.
 */
package cn.callalin.android.core.stat.oort.util;

import android.content.Context;

import cn.callalin.android.core.stat.oort.strategy.DropStrategy;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class LogFiles {

    public static String getLogPath(Context context, String key, String processName) {
        if (context == null) {
            return null;
        }

        // Example: key stat with files directory /data/f gives the directory /data/f/.log/stat,
        // which is created if missing.
        String logDir = context.getFilesDir().getAbsolutePath() + File.separator + ".log" + File.separator + key;
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Dots and colons become underscores, so process com.app:push with key stat yields
        // com_app_push_stat.log, and each process writes its own file.
        String logName = processName.replaceAll("[.:]", "_") + "_" + key + ".log";
        return logDir + File.separator + logName;
    }

    public static void append(String path, String content) {
        FileOutputStream fos = null;
        try {
            // The file is opened in append mode and closed on each call; every content gets one
            // trailing newline, giving one JSON object per line.
            fos = new FileOutputStream(path, true);
            IOUtils.write(content + "\n", fos);
        } catch (IOException e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.close(fos);
        }
    }

    public static String rename(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (!src.exists()) {
            return null;
        }

        // An existing target is deleted first; if that delete or the rename fails, null tells the
        // caller that no snapshot exists.
        if (dst.exists()) {
            if (!dst.delete()) {
                return null;
            }
        }

        if (src.renameTo(new File(to))) {
            return to;
        } else {
            return null;
        }
    }

    public static void copyTo(String path, OutputStream outputStream) {
        BufferedReader reader = null;
        File file = new File(path);
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null) {
                // Wraps the lines as a JSON array: the first line is prefixed with [, each later
                // line with a comma, and ] follows the loop. Example: lines A and B give
                // [A\n,B\n]. FileReader and getBytes both use the platform default charset.
                if (index == 0) {
                    line = "[" + line;
                } else {
                    line = "," + line;
                }
                line = line + "\n";
                outputStream.write(line.getBytes());
                index++;
            }
            // An empty file yields only ], while a missing file writes nothing because FileReader
            // throws before the loop.
            outputStream.write("]".getBytes());
            reader.close();
        } catch (FileNotFoundException e) {
            LogUtils.debug("默认替换", e);
        } catch (IOException e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.close(reader);
        }
    }

    public static void removeOld(String path, String key, String processName) {
        File currentFile = new File(path);
        File logDir = currentFile.getParentFile();
        for (File file : logDir.listFiles()) {
            String filePath = file.getPath();
            if (filePath.equals(path)) {
                continue;
            }
            // Only this process's rotated logPath.<millis> files; other processes' logs stay.
            if (filePath.startsWith(path + ".")) {
                // 如果文件已经满了，直接删除
                if (isFull(path)) {
                    // isFull checks the live file, which grows with each merge, so snapshots later
                    // in the listing may be deleted once earlier merges bring it to 1 MB.
                    file.delete();
                } else {
                    // 否则合并到当前的log文件中
                    mergeInto(path, file);
                }
            }
        }
    }

    public static void mergeInto(String path, File otherFile) {
        if (otherFile.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            boolean copied = false;
            try {
                fis = new FileInputStream(otherFile);
                // Raw bytes are appended, so the other file's lines land after the current ones.
                fos = new FileOutputStream(new File(path), true);
                IOUtils.copy(fis, fos);
                copied = true;
            } catch (FileNotFoundException e) {
                LogUtils.debug("默认替换", e);
            } catch (IOException e) {
                LogUtils.debug("默认替换", e);
            } finally {
                IOUtils.close(fis);
                IOUtils.close(fos);
            }
            // Deleted only once the copy succeeded, so a failed merge keeps its lines.
            if (copied) {
                otherFile.delete();
            }
        }
    }

    /**
     * File.length() is 0 for a missing file, so a log not yet created never counts as full.
     */
    public static boolean isFull(String path) {
        // 1 MB
        return new File(path).length() >= 1048576L;
    }

    public static void applyDrop(String path, DropStrategy strategy) {
        // Trimming is fully delegated; how much is cut depends on the strategy passed in.
        strategy.drop(path);
    }

}
