/*
 * Line-oriented trimming of text files. Each drop method streams the lines it keeps into file.tmp,
 * deletes the original and renames the temp file over it; deleteFile removes a path only if it
 * exists. I/O errors are logged and swallowed. If reading or writing fails before the swap, the
 * original file stays as it was.
 */
package cn.callalin.android.core.stat.oort.util;

import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除指定文件开头的行，从第 lineCount 行起保留
     */
    public static void dropLines(String file, int lineCount) {
        File inputFile = new File(file);
        File tmpFile = new File(file + ".tmp");

        BufferedReader reader = null;
        BufferedWriter writer = null;

        try {
            reader = new BufferedReader(new FileReader(inputFile));
            writer = new BufferedWriter(new FileWriter(tmpFile));

            String line;
            int count = 0;

            while ((line = reader.readLine()) != null) {
                count++;
                if (count >= lineCount) {
                    // Every kept line is written with \n, so \r\n endings become \n and a last
                    // line without a newline gains one.
                    writer.write(line + "\n");
                }
            }
            reader.close();
            writer.close();

            inputFile.delete();
            tmpFile.renameTo(inputFile);
        } catch (FileNotFoundException e) {
            LogUtils.debug("默认替换", e);
        } catch (IOException e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.close(reader);
            IOUtils.close(writer);
        }
    }

    /**
     * 删除指定文件内的指定多少字节
     *
     * @return 删除的行数
     */
    public static long dropBytes(String file, long dropBytes) {
        File inputFile = new File(file);
        File tmpFile = new File(file + ".tmp");

        BufferedReader reader = null;
        BufferedWriter writer = null;

        long totalBytes = 0;
        int dropLineCount = 0;

        boolean renamed = false;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8"));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                totalBytes += line.getBytes("UTF-8").length;
                // Lines are dropped while the running total stays below dropBytes, e.g. dropBytes
                // 300 drops about the first 300 bytes of the file.
                if (totalBytes < dropBytes) {
                    // Byte counts skip the stripped newline. Once the total reaches dropBytes,
                    // that line and all later ones are kept, because the total only grows; with
                    // dropBytes 0 or less nothing is dropped. Example: three 100-byte lines with
                    // dropBytes 250 give totals of 100, 200 and 300, so two lines are dropped and
                    // the third is kept.
                    dropLineCount++;
                } else {
                    writer.write(line + "\n");
                }
            }
            IOUtils.close(reader);
            IOUtils.close(writer);

            // Both streams are already closed at this point, so finally skips closing them again.
            renamed = true;

            inputFile.delete();
            tmpFile.renameTo(inputFile);

            // Returns the number of dropped lines, not bytes; on an exception the partial count is
            // returned even though the file was left unchanged.
            return dropLineCount;
        } catch (FileNotFoundException e) {
            LogUtils.debug("默认替换", e);
            return dropLineCount;
        } catch (IOException e) {
            LogUtils.debug("默认替换", e);
            return dropLineCount;
        } finally {
            if (!renamed) {
                IOUtils.close(reader);
                IOUtils.close(writer);
            }
        }

    }

}
