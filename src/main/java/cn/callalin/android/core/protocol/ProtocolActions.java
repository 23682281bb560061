/*
 * Static actions run for requests from web pages: opening app screens, dialogs and calls, sharing,
 * clipboard access, event reports and HTTP requests whose results go back to the page through the
 * WebView callback. Most actions read their arguments from the query parameters of the request's
 * URI and reach the UI through the current activity or the application context from CoreConfig.
 * HTTP requests block the calling thread on a latch while the work runs on a CoreConfig executor.
 * abortHttp and the request path share a synchronized map of aborted request ids. A host whitelist
 * decides which page URLs may receive SDK information.
 */
package cn.callalin.android.core.protocol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.R;
import cn.callalin.android.core.StatisticsHelper;
import cn.callalin.android.core.activity.HTML5WebView2;
import cn.callalin.android.core.api.params.CommonParams;
import cn.callalin.android.core.callphone.CallPhoneManager;
import cn.callalin.android.core.callphone.PhoneCallRequest;
import cn.callalin.android.core.config.CoreConfig;
import cn.callalin.android.core.http.RequestParam;
import cn.callalin.android.core.protocol.data.ProtocolRequest;
import cn.callalin.android.core.protocol.data.ShareData;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.CodecUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.SignUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.Tuples;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.HttpUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolActions {

    /**
     * Starts the in-app web activity for the "url" parameter unless URL filtering is requested, a
     * filter is set and that filter accepts the url. The titleBar, menu and async flags default to
     * true when their parameters are missing or empty; otherwise Boolean.valueOf treats only
     * "true", in any case, as true, so "1" or "yes" turn the feature off.
     */
    public static void openWebView(ProtocolRequest protocolRequest) {
        if (protocolRequest != null) {
            Uri uri = protocolRequest.uri;
            String url = uri.getQueryParameter("url");
            boolean shouldActionContinue = !protocolRequest.useUrlFilter
                    || getUrlFilter() == null || !getUrlFilter().accepts(url);
            if (shouldActionContinue) {
                String orientation = uri.getQueryParameter("orientation");
                String title = uri.getQueryParameter("title");
                String optionButton = uri.getQueryParameter("button");
                String async = uri.getQueryParameter("async");
                boolean showTitleBar;
                if (StringUtils.isEmpty(uri.getQueryParameter("titleBar"))) {
                    showTitleBar = true;
                } else {
                    showTitleBar = Boolean.valueOf(uri.getQueryParameter("titleBar"));
                }
                String menu = uri.getQueryParameter("menu");
                boolean showMenu;
                if (StringUtils.isEmpty(menu)) {
                    showMenu = true;
                } else {
                    showMenu = Boolean.valueOf(menu);
                }
                Intent intent = new Intent(CoreConfig.getContext(), HTML5WebView2.class);
                intent.putExtra("baseURL", url);
                intent.putExtra("defaultTitle", title);
                intent.putExtra("showOrientation", orientation);
                intent.putExtra("showProgress", true);
                intent.putExtra("showTopPanelNew", showTitleBar);
                intent.putExtra("statisticsId", protocolRequest.statisticsEventId);
                intent.putExtra("statisticsName", protocolRequest.statisticsEventName);
                intent.putExtra("hideRightButton", !showMenu);
                intent.putExtra("browser_option_button", optionButton);
                intent.putExtra("open_async", StringUtils.isEmpty(async) ? true : Boolean.valueOf(async));
                CoreConfig.getCurrentActivity().startActivity(intent);
            }
        }
    }

    /**
     * Goes back one history step in the request's WebView, and does nothing when there is no
     * history.
     */
    public static void goBack(ProtocolRequest protocolRequest) {
        WebView webView = protocolRequest.webView;
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public static void close() {
        CoreConfig.getCurrentActivity().finish();
    }

    /**
     * Asks, by broadcast, whichever receiver is registered for this action to show the settings
     * dialog; nothing here waits for a result.
     */
    public static void showSettingDialog() {
        CoreConfig.getContext().sendBroadcast(new Intent("__action_show_setting_dialog__"));
    }

    public static void showToast(String message) {
        DialogUtils.showToast(message);
    }

    /**
     * The "phone" parameter is a JSON object mapping labels to numbers. Without a title, the first
     * pair yielded by the key iteration is dialed directly, after dashes are removed ("010-1234"
     * becomes "0101234"). With a title, a chooser dialog is posted to the UI thread instead, and
     * nothing happens if the current activity is finishing.
     */
    public static void callPhone2(ProtocolRequest protocolRequest) {
        if (protocolRequest != null) {
            Uri uri = protocolRequest.uri;
            final String title = uri.getQueryParameter("title");
            final String group = uri.getQueryParameter("group");
            final String label = uri.getQueryParameter("label");
            final String source = uri.getQueryParameter("source");
            String phoneJSONStr = uri.getQueryParameter("phone");
            final List<Tuples.Pair<String, String>> list = parsePhoneList(phoneJSONStr);
            if (CollectionUtils.isEmpty(list)) {
                DialogUtils.showToast("当前电话为空");
                return;
            }
            if (StringUtils.isEmpty(title)) {
                Tuples.Pair<String, String> phone = list.get(0);
                PhoneCallRequest request = new PhoneCallRequest(
                        phone.value.replace("-", ""), group, source, label);
                CallPhoneManager.getInstance().callPhone(request);
            } else {
                if (CoreConfig.getCurrentActivity().isFinishing()) {
                    return;
                }
                CoreConfig.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page URL is read when the dialog is built and is later reported as
                        // the call target; it is empty when the request has no WebView.
                        showCallPhoneDialog(protocolRequest.webView != null
                                        ? protocolRequest.webView.getUrl()
                                        : "",
                                title, group, source, label, list);
                    }
                });
            }
        }
    }

    /**
     * Reports only when both eventId and eventName are non-empty, and exceptions are logged so
     * that a bad report never fails the page action.
     */
    public static void reportEvent(ProtocolRequest protocolRequest) {
        try {
            if (protocolRequest != null && protocolRequest.uri != null) {
                Uri uri = protocolRequest.uri;
                String eventId = uri.getQueryParameter("eventId");
                String eventName = uri.getQueryParameter("eventName");
                if (!TextUtils.isEmpty(eventId)
                        && !TextUtils.isEmpty(eventName)) {
                    StatisticsHelper.onEvent(eventId, eventName);
                }
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    /**
     * Turns each key of the JSON object into a (label, number) pair; optString makes non-string
     * values text. Null or invalid JSON is logged and gives an empty list, which callPhone2
     * reports to the user as an empty phone.
     */
    private static List<Tuples.Pair<String, String>> parsePhoneList(String phoneJSONStr) {
        final List<Tuples.Pair<String, String>> list = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(phoneJSONStr);
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jo.optString(key);
                list.add(new Tuples.Pair<>(key, value));
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
        return list;
    }

    /**
     * Builds one button per pair, each showing the title and "label:number"; a click dials that
     * number without dashes, records the page URL as the call target and closes the dialog. A
     * fixed-size cancel button is added at the end. Nothing is shown when there is no current
     * activity.
     */
    private static void showCallPhoneDialog(final String pageUrl, final String title, final String group, final String source, final String label,
                                            List<Tuples.Pair<String, String>> list) {
        if (CoreConfig.getCurrentActivity() != null) {
            final Dialog dialog = new Dialog(CoreConfig.getCurrentActivity(),
                    R.style.core__dialog);
            View contentView = View.inflate(CoreConfig.getContext(), R.layout.core__call_phone_dialog, null);
            dialog.setContentView(contentView);
            LinearLayout mainContainer = (LinearLayout) contentView.findViewById(R.id.call_phone_main);
            for (final Tuples.Pair<String, String> pair : list) {
                View item = View.inflate(CoreConfig.getContext(), R.layout.core__green_button, null);
                TextView driverName = (TextView) item.findViewById(R.id.daijia_dialog_driver);
                TextView driverPhone = (TextView) item.findViewById(R.id.daijia_dialog_tv);
                driverName.setText(title);
                driverPhone.setText(pair.key + ":" + pair.value);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneCallRequest request = new PhoneCallRequest(
                                pair.value.replace("-", ""), group, source, label);
                        CallPhoneManager.getInstance().callPhone(request);
                        // 统计打电话目标
                        StatisticsHelper.onCallPhone(pageUrl);
                        dialog.dismiss();
                    }
                });
                mainContainer.addView(item);
            }
            Button cancel = new Button(CoreConfig.getCurrentActivity());
            // Sizes are given in dip and converted to pixels, so the 240 by 40 button and its 20
            // top margin scale with screen density; the text size is passed as pixels for the same
            // reason.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    MiscUtils.getPxByDip(240), MiscUtils.getPxByDip(40));
            params.topMargin = MiscUtils.getPxByDip(20);
            cancel.setLayoutParams(params);
            cancel.setBackgroundResource(R.drawable.core__white_btn);
            cancel.setTextColor(0xFF8E8E8E);
            cancel.setText("");
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, MiscUtils.getPxByDip(20));
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mainContainer.addView(cancel);
            dialog.show();
        }
    }

    /**
     * The "pack" parameter is decoded as UTF-8 and used as a package name.
     * getLaunchIntentForPackage returns null for packages that are not installed or have no
     * launcher entry, and then nothing is started.
     */
    public static void launchApp(Uri uri) {
        if (CoreConfig.getCurrentActivity() != null) {
            String pkg = CodecUtils.decode(uri.getQueryParameter("pack"), "UTF-8");
            if (StringUtils.isNotEmpty(pkg)) {
                Intent intent = CoreConfig.getContext().getPackageManager().getLaunchIntentForPackage(pkg);
                if (intent != null) {
                    CoreConfig.getCurrentActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * Fills the four standard fields of a reply to the page, replacing any values already under
     * those keys; every callback in this class is built through it.
     */
    public static void putResult(JSONObject jo, Object obj, boolean suc, int errorCode, String message) throws JSONException {
        jo.put("data", obj);
        jo.put("errorCode", errorCode);
        jo.put("success", suc);
        jo.put("message", message);
    }

    /**
     * Shows a non-cancelable alert whose title is extras and whose text is the "message"
     * parameter. Because it cannot be dismissed by back or outside taps, the page always gets a
     * callback from one of the two buttons. Both report success true; the choice is carried in
     * data as the string "true" or "false".
     */
    public static void showConfirmDialog(String extras, final ProtocolRequest protocolRequest) {
        if (CoreConfig.getCurrentActivity() != null) {
            String message = protocolRequest.uri.getQueryParameter("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    CoreConfig.getCurrentActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(message);
            builder.setTitle(extras);
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        JSONObject result = new JSONObject();
                        putResult(result, "true", true, 0, "");
                        protocolRequest.webView.handleCallback(protocolRequest.callbackId, result.toString());
                    } catch (Exception e) {
                        LogUtils.logException("", e);
                    }
                }

            });
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        JSONObject result = new JSONObject();
                        putResult(result, "false", true, 0, "");
                        protocolRequest.webView.handleCallback(protocolRequest.callbackId, result.toString());
                    } catch (Exception e) {
                        LogUtils.logException("", e);
                    }
                }

            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Writes the page's "tag" and "message" parameters to the info log.
     */
    public static void logMessage(ProtocolRequest protocolRequest) {
        Uri uri = protocolRequest.uri;
        LogUtils.info(uri.getQueryParameter("tag"), uri.getQueryParameter("message"));
    }

    /**
     * Broadcasts a share request for one channel, lowercased, with the sharing package and share
     * id. share_data is the text form of the ShareData that parseShareData stored on the request,
     * or an empty string when none was stored. The share statistic is recorded only when a share
     * id exists.
     */
    public static void shareToChannel(ProtocolRequest protocolRequest) {
        String channel = protocolRequest.uri.getQueryParameter("channel");
        if (StringUtils.isEmpty(channel)) {
            LogUtils.error("devuser", "channel is null , are you ok?");
        } else {
            if (StringUtils.isNotEmpty(protocolRequest.shareId)) {
                StatisticsHelper.onShare(protocolRequest.shareId);
            }
            Intent intent = new Intent("cn.callalin.android.share.DO_SHARE_SINGLE_CHANNEL");
            intent.putExtra("share_from_package", CoreConfig.getContext().getPackageName());
            intent.putExtra("share_id", protocolRequest.shareId);
            intent.putExtra("shareType", channel.toLowerCase());
            intent.putExtra("share_data", protocolRequest.shareData == null ? "" : protocolRequest.shareData.toShareString());
            CoreConfig.getContext().sendBroadcast(intent);
        }
    }

    /**
     * Decodes the channel and shareData parameters as UTF-8 and keeps the result on the request,
     * where shareToChannel reads it.
     */
    public static void parseShareData(ProtocolRequest protocolRequest) {
        Uri uri = protocolRequest.uri;
        String channel = uri.getQueryParameter("channel");
        String shareData = uri.getQueryParameter("shareData");
        protocolRequest.shareData = new ShareData(
                CodecUtils.decode(channel, "UTF-8"),
                CodecUtils.decode(shareData, "UTF-8"));
    }

    /**
     * Broadcasts a request to open the web settings screen. showTopPanelNew is added only when
     * "boolbar" is present, so a receiver can tell an unset flag from an explicit false.
     */
    public static void openWebSetting(ProtocolRequest protocolRequest) {
        if (protocolRequest != null) {
            Uri uri = protocolRequest.uri;
            String title = uri.getQueryParameter("title");
            String orientation = uri.getQueryParameter("orientation");
            String boolbar = uri.getQueryParameter("boolbar");
            Intent intent = new Intent("cn.callalin.android.web.WEB_SETTING");
            if (StringUtils.isNotEmpty(boolbar)) {
                intent.putExtra("showTopPanelNew", Boolean.valueOf(boolbar));
            }
            intent.putExtra("defaultTitle", title);
            intent.putExtra("showOrientation", orientation);
            CoreConfig.getContext().sendBroadcast(intent);
        }
    }

    /**
     * Runs an HTTP request on a CoreConfig worker while blocking the caller for at most timeout
     * seconds, then sends one JSON reply to the page. The status field is chosen in order: "abort"
     * when the id is in the aborted map, "success" or "error" when the worker finished in time,
     * and "timeout" when the latch is still open. On timeout the worker keeps running, and its
     * result is no longer read.
     */
    public static void httpRequest(Uri uri, final ProtocolRequest protocolRequest, final CallalinProtocolHttpClient.ProtocolHttpMethod method) {
        String url = uri.getQueryParameter("url");
        final String header = uri.getQueryParameter("header");
        final String params = uri.getQueryParameter("params");
        String sign = uri.getQueryParameter("sign");
        boolean systemInfo = uri.getBooleanQueryParameter("systemInfo", false);
        final boolean base64 = uri.getBooleanQueryParameter("base64", false);
        // For GET, the "params" list is added to the URL as query parameters; when the URL cannot
        // be parsed or the list is empty, the URL is kept as given.
        if (method.equals(CallalinProtocolHttpClient.ProtocolHttpMethod.Get)) {
            List<RequestParam> requestParams = CallalinProtocolHttpClient.parseParams(params);
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null && CollectionUtils.isNotEmpty(requestParams)) {
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                for (RequestParam param : requestParams) {
                    urlBuilder.addQueryParameter(param.getName(), param.getValue());
                }
                url = urlBuilder.build().toString();
            }
        }
        // The builder starts from the URL after any GET parameters, so both system info and
        // signing act on that form.
        StringBuilder urlBuilder = new StringBuilder(url);
        if (systemInfo) {
            CommonParams.appendParams(urlBuilder, "", null, true, null);
            url = urlBuilder.toString();
        }
        LogUtils.debug("devuser", "url with system info : " + urlBuilder.toString());
        // Signing uses the builder's text, which equals url whether or not system info was
        // appended.
        if (StringUtils.isNotEmpty(sign)) {
            url = SignUtils.sign(urlBuilder.toString(), sign);
        }
        // A missing or empty timeout gives 10 seconds, and so does an unparsable value: "abc"
        // fails parseInt and falls back to 10. A parsed "0" makes await return at once, so the
        // reply is a timeout unless the worker has already finished.
        String timeoutStr = uri.getQueryParameter("timeout");
        int timeout = 0;
        if (StringUtils.isNotEmpty(timeoutStr)) {
            try {
                timeout = Integer.parseInt(timeoutStr);
            } catch (NumberFormatException e) {
                timeout = 10;
                LogUtils.logException("", e);
            }
        } else {
            timeout = 10;
        }
        // 保证线程阻塞
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Single-element arrays let the anonymous worker hand its error text and result back to
        // this thread through the effectively final local variables.
        final String[] errors = new String[]{""};
        final CallalinProtocolHttpClient.HttpResult[] results = new CallalinProtocolHttpClient.HttpResult[1];
        final String finalUrl = url;
        CoreConfig.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (method.equals(CallalinProtocolHttpClient.ProtocolHttpMethod.Get)) {
                        results[0] = CallalinProtocolHttpClient.getInstance().request(protocolRequest.httpId, finalUrl, header, base64);
                    } else if (method.equals(CallalinProtocolHttpClient.ProtocolHttpMethod.Post)) {
                        results[0] = CallalinProtocolHttpClient.getInstance().request(protocolRequest.httpId, finalUrl, header, params, base64);
                    }
                } catch (Exception e) {
                    LogUtils.logException("", e);
                    // An exception with an empty message is reported by its toString, so the error
                    // text is never empty and the request is not mistaken for a success.
                    errors[0] = StringUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
                }
                // Counting down after the try block releases the waiting thread on failure too, so
                // a failed request answers at once instead of waiting out the timeout.
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.logException("", e);
        }
        try {
            JSONObject result = new JSONObject();
            LogUtils.info("", "result content: " + (results[0] != null ? results[0].content : null));
            if (abortedHttpIds.containsKey(protocolRequest.httpId)) {
                // 如果请求被终止，则直接返回
                result.put("status", "abort");
                putResult(result, null, false, 0, "");
            } else {
                // A count of zero means the worker finished before await returned. Response
                // headers are attached, as a JSON string, only when the worker produced a result
                // with a non-empty header map.
                if (countDownLatch.getCount() == 0) {
                    if (StringUtils.isEmpty(errors[0])) {
                        result.put("status", "success");
                        // 获取到数据之后保证能够将数据回传给H5
                        putResult(result, results[0] != null ? results[0].content : null, true, 0, "");
                    } else {
                        result.put("status", "error");
                        putResult(result, results[0] != null ? results[0].content : null, false, 0, errors[0]);
                    }
                    String headerElements = results[0] != null ? toHeaderJson(results[0].headers) : null;
                    if (StringUtils.isNotEmpty(headerElements)) {
                        result.put("header", headerElements);
                    }
                } else {
                    result.put("status", "timeout");
                    putResult(result, null, false, 0, "");
                }
            }

            // Removes this request's abort entry and any expired ones before replying, so a reused
            // httpId is not seen as aborted later.
            cleanExpiredAborts(protocolRequest.httpId);
            protocolRequest.webView.handleCallback(protocolRequest.callbackId, result.toString());
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    /**
     * Returns null instead of "{}" for an empty map, so httpRequest leaves out the header field.
     */
    private static String toHeaderJson(Map<String, String> headerElements) {
        if (CollectionUtils.isEmpty(headerElements)) {
            return null;
        }
        return JSON.toJSONString(headerElements);
    }

    /**
     * Maps aborted httpIds to the time, in epoch milliseconds, after which the entry can be
     * removed. Entries live 60 seconds unless the matching request removes them first.
     */
    private static Map<String, Long> abortedHttpIds = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Ignores missing ids and the literal "undefined" sent by pages with no id. An existing entry
     * keeps its first expiry, so repeated aborts never extend it. The id is also handed to the
     * HTTP client's cancel call.
     */
    public static void abortHttp(Uri uri) {
        String httpId = uri.getQueryParameter("httpId");
        if (StringUtils.isEmpty(httpId) || "undefined".equals(httpId)) {
            return;
        }
        cleanExpiredAborts(null);
        LogUtils.debug("", "httpIdsAbort size: " + abortedHttpIds.size());
        if (!abortedHttpIds.containsKey(httpId)) {
            abortedHttpIds.put(httpId, System.currentTimeMillis() + 60 * 1000L);
        }
        // 取消对应的网络请求
        CallalinProtocolHttpClient.getInstance().getHttpClient().cancel(httpId);
    }

    /**
     * Collects keys first and removes them afterwards, so the map is never changed while being
     * iterated. The block on the map itself is needed because iterating a synchronizedMap still
     * requires holding its lock. Example: an abort at time T stores T+60000; the first clean after
     * that time drops it.
     */
    private static synchronized void cleanExpiredAborts(String httpId) {
        List<String> needRemove = new ArrayList<String>();
        if (StringUtils.isNotEmpty(httpId)) {
            needRemove.add(httpId);
        }
        // 移除当前httpId以及已过期的记录
        synchronized (abortedHttpIds) {
            for (Map.Entry<String, Long> entry : abortedHttpIds.entrySet()) {
                if (entry.getValue() < System.currentTimeMillis() && !needRemove.contains(entry.getKey())) {
                    needRemove.add(entry.getKey());
                }
            }
        }
        for (String s : needRemove) {
            abortedHttpIds.remove(s);
        }
    }

    /**
     * API levels above 10 set a plain-text ClipData; older ones use the deprecated setText.
     */
    public static void copyToClipboard(String text) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clip = (ClipboardManager) CoreConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText(null, text));
        } else {
            ClipboardManager clip = (ClipboardManager) CoreConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(text);
        }
    }

    /**
     * Returns the text of the first clip item, or an empty string when the clipboard is empty or
     * the item has no text, so callers never get null.
     */
    @SuppressWarnings("deprecation")
    public static String readClipboard() {
        String text = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clip = (ClipboardManager) CoreConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clip.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                CharSequence itemText = clipData.getItemAt(0).getText();
                text = itemText != null ? itemText.toString() : "";
            }
        } else {
            ClipboardManager clip = (ClipboardManager) CoreConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clip.getText() != null) {
                text = clip.getText().toString();
            }
        }
        return text;
    }

    /**
     * Decides whether openWebView may skip a URL; openWebView uses it only when the request asks
     * for URL filtering.
     */
    public static interface UrlFilter {
        boolean accepts(String url);
    }

    private static UrlFilter urlFilter;

    public static UrlFilter getUrlFilter() {
        return urlFilter;
    }

    /**
     * Host regular expressions. A pattern such as the first accepts "site-one.example" and any
     * subdomain like "a.b.site-one.example", and nothing with other text after the name.
     */
    private static List<String> hostWhiteList = new ArrayList<String>();

    static {
        hostWhiteList.clear();
        hostWhiteList.add("^((.{1,}\\.)?)site-one\\.example$");
        hostWhiteList.add("");
        hostWhiteList.add("^((.{1,}\\.)?)site-two\\.example$");
        hostWhiteList.add("");
        hostWhiteList.add("^((.{1,}\\.)?)site-three\\.example$");
        hostWhiteList.add("");
        hostWhiteList.add("");
        hostWhiteList.add("");
        hostWhiteList.add("");
        hostWhiteList.add("");
        hostWhiteList.add("^((.{1,}\\.)?)site-four\\.example$");
        hostWhiteList.add("^((.{1,}\\.)?)site-five\\.example$");
        hostWhiteList.add("^((.{1,}\\.)?)site-six\\.example$");
    }

    /**
     * Returns the common SDK parameters as a JSON string only for whitelisted page URLs, and an
     * empty string for every other page.
     */
    public static String getSdkInfo(ProtocolRequest protocolRequest) {
        boolean urlInWhiteList = isUrlInWhiteList(protocolRequest.url);
        if (urlInWhiteList) {
            JSONObject jo = new JSONObject(CommonParams.paramsWithData("4.3"));
            return jo.toString();
        } else {
            return "";
        }
    }

    /**
     * Local file URLs always pass. Other URLs pass when their host fully matches one of the
     * patterns; debug builds put the resource whitelist in front of the built-in list. The
     * patterns are compiled on every call. Any exception, such as a URL with no host, is logged as
     * a warning and gives false.
     */
    public static boolean isUrlInWhiteList(String url) {
        List<String> list = new ArrayList<String>(hostWhiteList);
        if (CoreConfig.isDebug()) {
            list.addAll(0, Arrays.asList(CoreConfig.getContext()
                    .getResources().getStringArray(R.array.core__host_white_list)));
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                return true;
            } else {
                String host = uri.getHost();
                for (String h : list) {
                    Pattern hostPattern = Pattern.compile(h);
                    if (hostPattern.matcher(host).matches()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.warn("", null, e);
        }
        return false;
    }
}
