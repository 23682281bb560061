package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.ApiCacheEntry;
import cn.callalin.android.core.api.cache.CacheStorage;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 每条缓存一个文件，内容为 {checkTime, cacheTime, apiResponse} 的 json
 */
public class FileCacheStorage implements CacheStorage {

    private final File directory;

    private FileCacheStorage(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void put(String cacheKey, ApiCacheEntry entry) {
        JSONObject json = new JSONObject();
        json.put("checkTime", entry.getCheckTime());
        json.put("cacheTime", entry.getCacheTime());
        json.put("apiResponse", entry.getApiResponse().getJsonObject());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(directory, cacheKey));
            IOUtils.write(json.toJSONString(), out);
        } catch (IOException e) {
            LogUtils.debug("FileCacheStorage", e);
        } finally {
            IOUtils.close(out);
        }
    }

    @Override
    public synchronized ApiCacheEntry get(String cacheKey) {
        String text = FileUtils.readText(new File(directory, cacheKey).getAbsolutePath());
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = JSON.parseObject(text);
            ApiResponse apiResponse = new ApiResponse(json.getJSONObject("apiResponse"));
            return new ApiCacheEntry(apiResponse, json.getLongValue("checkTime"), json.getLongValue("cacheTime"));
        } catch (Exception e) {
            LogUtils.debug("FileCacheStorage", e);
            return null;
        }
    }

    @Override
    public synchronized void remove(String cacheKey) {
        new File(directory, cacheKey).delete();
    }

    public static class Builder {
        private String directory;

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        /**
         * @throws IOException 目录无法创建时
         */
        public FileCacheStorage build() throws IOException {
            File dir = new File(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can not create " + directory);
            }
            return new FileCacheStorage(dir);
        }
    }
}
