/*
 * Immutable name/value pair, used for both request headers and form fields when JSON objects are
 * parsed into parameters.
 */
package cn.callalin.android.core.http;

/**
 * 请求参数：名称与值
 */
public class RequestParam {

    private final String name;
    private final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
