/*
 * Callbacks a download reports: progress, queue position, finished file, error.
 */
package cn.callalin.android.core.download;

import java.io.File;

public interface DownloadListener {
  
  void onProgress(int progress);
  void onWait(int position);
  void onFinish(File file);
  void onError();
  
}
