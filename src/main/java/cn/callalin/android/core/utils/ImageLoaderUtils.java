/*
 * Builds and initializes the shared Universal Image Loader singleton on first request and returns
 * the same instance afterwards. The configuration uses three loader threads, last-in-first-out
 * task order, MD5-named disk files, a weak-reference memory cache, display defaults that skip the
 * memory cache, and a disk cache limited by file age.
 */
package cn.callalin.android.core.utils;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import cn.callalin.android.core.config.AppConfig;

/**
 * 图片缓存工具类
 *
 */
public class ImageLoaderUtils {
    private static ImageLoader imageLoader;

    /**
     *
     * 初始化ImageLoader
     *
     */
    public static synchronized ImageLoader getImageLoader() {
        // Because the method is synchronized, the null check and init run once even with
        // concurrent callers.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(AppConfig.getContext());
            builder.threadPoolSize(3)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(createDefaultDisplayOptions());
            File cacheDir = null;
            // Prefers a cache folder under the app root path on external storage; if external
            // storage is unavailable, or the folder is missing and cannot be created, the internal
            // cache dir is used.
            if(StorageUtils.isExternalStorageAvailable()){
                cacheDir = new File(PathUtils.getRootPath() + "/cache");
                if(!cacheDir.exists()){
                    boolean mkdir = cacheDir.mkdirs();
                    if(!mkdir){
                        cacheDir = AppConfig.getContext().getCacheDir();
                    }
                }
            }else{
                cacheDir = AppConfig.getContext().getCacheDir();
            }
            // Max age is in seconds: 86400 * 10 = 864000, so files older than ten days count as
            // expired.
            builder.diskCache(new LimitedAgeDiscCache(cacheDir, 86400 * 10));

            imageLoader.init(builder.build());
        }
        return imageLoader;
    }

    /**
     * 默认显示选项：不做内存缓存，只做磁盘缓存
     */
    public static DisplayImageOptions createDefaultDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false).cacheOnDisk(true);
        return builder.build();
    }

}
