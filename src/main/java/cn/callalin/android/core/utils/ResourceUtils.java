/*
 * Looks up resource ids at run time by name and type in the app's package, caching the Resources
 * object and the package name after first use.
 */
package cn.callalin.android.core.utils;

import android.content.res.Resources;

import cn.callalin.android.core.config.AppConfig;

/**
 * 资源工具类
 *
 */
public class ResourceUtils {
  private static String packageName;
  private static Resources resources;

  /**
   * 获取字符串资源id.
   *
   * @param name 字符串
   * @return 对应资源id
   */
  public static final int getStringResId(String name) {
      return getResourceId(name, "string");
  }

  /**
   * 获取组件Id
   *
   * @param name 对应组件名字
   * @return 对应组件资源id
   */
  public static final int getIdResId(String name) {
      return getResourceId(name, "id");
  }

  /**
   * 获取布局文件
   * 
   * @param name 对应布局文件名称
   * @return 对应布局资源id
   */
  public static final int getLayoutResId(String name) {
      return getResourceId(name, "layout");
  }
  
  public static Resources getResources(){
	  // The first caller loads Resources from the AppConfig context; later calls reuse it.
	  if (resources == null) resources = AppConfig.getContext().getResources();
	  return resources;
  }
  
  private static final String getCachedPackageName(){
	  if (packageName == null) packageName = AppConfig.getPackageName();
	  return packageName;
  }  
  
  private static final int getResourceId(String name, String type){
	  // getIdentifier returns 0 when nothing matches, so callers must check for 0; getResources()
	  // loads and caches Resources when none is held yet.
	  return resources != null ? resources.getIdentifier(name, type, getCachedPackageName()) : getResources().getIdentifier(name, type, getCachedPackageName());
  }  
}
