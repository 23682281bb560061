/*
 * Supplies a single configuration value as a string on demand.
 */
package cn.callalin.android.core.config;

public interface ConfigValueProvider {

    /**
     * @return 返回配置数值
     */
    public String getValue();
}
