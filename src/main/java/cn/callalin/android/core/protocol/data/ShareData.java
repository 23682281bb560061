/*
 * Immutable pair of a share channel and the page's share content, which toShareString serializes
 * with fastjson.
 */
package cn.callalin.android.core.protocol.data;

import com.alibaba.fastjson.JSONObject;

/**
 * 分享渠道与网页给出的分享内容
 */
public class ShareData {
    public final String channel;
    public final String shareData;

    public ShareData(String channel, String shareData) {
        this.channel = channel;
        this.shareData = shareData;
    }

    /**
     * 两者组成的 JSON 对象
     */
    public String toShareString() {
        JSONObject jo = new JSONObject();
        jo.put("channel", channel);
        jo.put("shareData", shareData);
        // Produces {"channel":...,"shareData":...}, where shareData is kept as a string value, not
        // nested JSON.
        return jo.toJSONString();
    }
}
