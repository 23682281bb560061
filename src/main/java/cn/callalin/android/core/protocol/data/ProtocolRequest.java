/*
 * Mutable holder for one request from the page: its URI and URL, the WebView to answer, callback,
 * HTTP and share ids, share data, URL-filter flag and statistics event.
 */
package cn.callalin.android.core.protocol.data;

import android.net.Uri;

import cn.callalin.android.core.protocol.ProtocolWebView;

/**
 * 网页发来的一次协议请求
 */
public class ProtocolRequest {
    public Uri uri;
    public String url;
    public ProtocolWebView webView;
    public String callbackId;
    public String httpId;
    public String shareId;
    public ShareData shareData;
    public boolean useUrlFilter;
    public String statisticsEventId;
    public String statisticsEventName;
}
