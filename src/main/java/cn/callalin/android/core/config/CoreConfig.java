package cn.callalin.android.core.config;

/**
 * 与 AppConfig 相同，静态方法均继承自 AppConfig
 */
public class CoreConfig extends AppConfig {
}
