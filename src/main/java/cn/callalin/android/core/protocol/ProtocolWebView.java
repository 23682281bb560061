/*
 * WebView that delivers protocol results back to the page by calling a named JavaScript function
 * with the result as its argument.
 */
package cn.callalin.android.core.protocol;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.callalin.android.core.config.AppConfig;

/**
 * 可把协议结果回传给网页的 WebView：callbackId 是网页中回调函数的名字
 */
public class ProtocolWebView extends WebView {

    public ProtocolWebView(Context context) {
        super(context);
    }

    public ProtocolWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在主线程执行 callbackId(result)，result 为 JSON 字符串
     */
    public void handleCallback(String callbackId, String result) {
        // For callbackId cb1 and result {"a":1} the script is cb1({"a":1}); result is inserted
        // as-is, so it must already be valid JavaScript.
        final String script = callbackId + "(" + result + ")";
        // WebView methods have to be called on the UI thread, so callers on worker threads go
        // through this post.
        AppConfig.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }
}
