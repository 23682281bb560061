package cn.callalin.android.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

import cn.callalin.android.core.protocol.ProtocolWebView;

/**
 * 网页界面：加载 baseURL，标题为 defaultTitle
 */
public class HTML5WebView2 extends Activity {

    private ProtocolWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new ProtocolWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra("defaultTitle"));
        webView.loadUrl(getIntent().getStringExtra("baseURL"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
