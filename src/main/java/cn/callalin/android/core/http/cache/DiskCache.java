/*
 * Persists cache entries as one binary file per key under a directory, with fixed-order fields
 * written by put and read back in the same order by get. initialize must run first so the
 * directory exists; otherwise the FileOutputStream in put fails, and that failure is only logged.
 * Both accessors are synchronized on the instance, so a get never reads a file that put on the
 * same instance is halfway through writing.
 */
package cn.callalin.android.core.http.cache;

import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 每条缓存一个文件，文件名由 key 的 MD5 生成
 */
public class DiskCache implements Cache {

    private final File directory;

    public DiskCache(File directory) {
        this.directory = directory;
    }

    @Override
    public void initialize() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            Entry entry = new Entry();
            entry.etag = readNullable(in);
            entry.lastModified = readNullable(in);
            entry.ttl = in.readLong();
            entry.responseHeaders = new LinkedHashMap<String, List<String>>();
            for (int i = in.readInt(); i > 0; i--) {
                String name = in.readUTF();
                List<String> values = new ArrayList<String>();
                for (int j = in.readInt(); j > 0; j--) {
                    values.add(in.readUTF());
                }
                entry.responseHeaders.put(name, values);
            }
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            LogUtils.debug("DiskCache", e);
            // A truncated or corrupt file raises here and is deleted, so the next get reports a
            // miss instead of failing again.
            file.delete();
            return null;
        } finally {
            IOUtils.close(in);
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileFor(key))));
            writeNullable(out, entry.etag);
            writeNullable(out, entry.lastModified);
            out.writeLong(entry.ttl);
            // writeUTF throws UTFDataFormatException when a string encodes to more than 65535
            // bytes, and that lands in the catch below as a logged failure.
            out.writeInt(entry.responseHeaders.size());
            for (Map.Entry<String, List<String>> header : entry.responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeInt(header.getValue().size());
                for (String value : header.getValue()) {
                    out.writeUTF(value);
                }
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            LogUtils.debug("DiskCache", e);
        } finally {
            IOUtils.close(out);
        }
    }

    private File fileFor(String key) {
        // A name-based UUID of the UTF-8 key bytes, so the same key always maps to the same
        // 36-character file name.
        return new File(directory, UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).toString());
    }

    private static void writeNullable(DataOutputStream out, String s) throws IOException {
        // A leading boolean flag lets null be told apart from any real string, including an empty
        // one.
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    private static String readNullable(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
