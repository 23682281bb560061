/*
 * Tracks FileDownloader tasks by url in a synchronized map and runs each one on its own new
 * thread. startDownload replaces any task already registered for the same url. It then wraps the
 * caller's listener so that a finished task removes itself. Whenever the map becomes empty, the
 * shared DownloadDbHelper is closed. cancelDownload also discards stored progress, either through
 * the task or directly in the database.
 */
package cn.callalin.android.core.download;

import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadController {
  private static DownloadController instance;
  private Map<String, FileDownloader> tasks;
  private DownloadController() {
    tasks = Collections.synchronizedMap(new HashMap<String, FileDownloader>());
  }
  
  public static DownloadController getInstance() {
    if (instance == null) instance = new DownloadController();
    return instance;
  }

  /**
   * 开始下载，下载之前请先注册一个DownloadListener对象，以监听下载的各种状态
   * @see DownloadController#attachListener(String, DownloadListener)
   *  
   * @param url String 下载地址
   * @param file File 下载文件保存位置
   * @param listener DownloadListener
   */
  public int startDownload(final String url, final File file, 
                        final DownloadListener listener) {
    if (tasks.containsKey(url)) {
      stopDownload(url);
      tasks.remove(url);
    }
    final FileDownloader task = new FileDownloader(url, file);
    tasks.put(url, task);
    // Must follow put: attachListener does nothing for a url that is not yet in tasks.
    attachListener(url, listener);
    new Thread() {
      @Override
      public void run() {
        task.download();
      }
     
    }.start();
    // Always returns 1.
    return 1;
  }
  
  public void stopDownload(String url) {
    LogUtils.info("info", "stopDownload : " + url);
    FileDownloader task = tasks.get(url);
    LogUtils.info("info", "stopDownload : " + task);
    if(task!=null){
    	task.stopDownload();
    }
  }

  /**
   * 取消下载，下载进度等信息将会被删除
   *
   * @param url String 下载地址
   */
  public void cancelDownload(String url) {
    FileDownloader task = tasks.remove(url);
    if (task != null) {
      task.cancel();
    } else {
      // With no live task for the url, only its database rows are deleted.
      DownloadDbHelper.getInstance().delete(url);
    }
    new Thread() {
      @Override
      public void run() {
        // Waits 3 seconds before checking, then closes the database helper if no download is left.
        // A download registered in the meantime keeps it open.
        MiscUtils.sleep(3 * 1000);
        if (tasks.size() == 0) DownloadDbHelper.getInstance().destory();
      }
    }.start();
  }
  
  public void attachListener(final String url, final DownloadListener listener) {
    FileDownloader task = tasks.get(url);
    if (task != null) {
      task.setDownloadListener(new DownloadListener() {
        @Override
        public void onProgress(int progress) {
          if (listener != null) listener.onProgress(progress);
        }
        
        @Override
        public void onWait(int position) {
          if (listener != null) listener.onWait(position);
        }
        
        @Override
        public void onFinish(File file) {
          // Removing the task on finish lets the emptiness check close the helper after the last
          // download ends.
          tasks.remove(url);
          if (tasks.size() == 0) DownloadDbHelper.getInstance().destory();
          if (listener != null) listener.onFinish(file);
        }

        @Override
        public void onError() {
          if (listener != null) listener.onError();
        }
      });
    }
  }
}
