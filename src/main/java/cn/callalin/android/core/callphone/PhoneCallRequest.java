package cn.callalin.android.core.callphone;

/**
 * 一次拨号：号码与来源信息
 */
public class PhoneCallRequest {
    public final String phone;
    public final String group;
    public final String source;
    public final String label;

    public PhoneCallRequest(String phone, String group, String source, String label) {
        this.phone = phone;
        this.group = group;
        this.source = source;
        this.label = label;
    }
}
