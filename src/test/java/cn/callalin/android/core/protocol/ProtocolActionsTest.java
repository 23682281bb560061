/*
 * Tests the ProtocolActions handlers that a page reaches through ProtocolRequest objects: opening
 * the web screen, dialing or picking phone numbers, confirm dialogs, HTTP calls with timeout and
 * abort, sharing, event counting, the URL white list and the clipboard. request() builds a request
 * with a ProtocolWebView, callback id "cb" and http id "h1". answer() idles the main looper and
 * reads the JavaScript last evaluated in that web view, which carries the result. A fresh
 * MockWebServer per test serves the HTTP calls.
 */
package cn.callalin.android.core.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.callalin.android.core.R;
import cn.callalin.android.core.activity.HTML5WebView2;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.protocol.CallalinProtocolHttpClient.ProtocolHttpMethod;
import cn.callalin.android.core.protocol.data.ProtocolRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActionsTest {

    private Application app;
    private Activity activity;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ProtocolRequest request(String uri) {
        ProtocolRequest r = new ProtocolRequest();
        r.uri = Uri.parse(uri);
        r.webView = new ProtocolWebView(activity);
        r.callbackId = "cb";
        // The fixed http id lets the abort test target this request by id.
        r.httpId = "h1";
        return r;
    }

    private String answer(ProtocolRequest r) {
        // Results reach the web view through the main looper, so it is idled before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(r.webView).getLastEvaluatedJavascript();
    }

    private String http(String query, ProtocolHttpMethod method) {
        // The target URL is encoded into the url parameter; the extra query is appended as given.
        ProtocolRequest r = request("p://http?url=" + Uri.encode(server.getUrl("/p").toString()) + query);
        ProtocolActions.httpRequest(r.uri, r, method);
        return answer(r);
    }

    @Test
    public void openWebViewStartsTheWebScreen() {
        // The title and url become intent extras; the started screen loads that URL in the
        // ProtocolWebView it puts first in its content view and shows the title.
        ProtocolActions.openWebView(request("p://open?title=T&url=" + Uri.encode("http://www.site-one.example/a")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HTML5WebView2.class.getName(), intent.getComponent().getClassName());
        assertEquals("T", intent.getStringExtra("defaultTitle"));

        HTML5WebView2 screen = Robolectric.buildActivity(HTML5WebView2.class, intent).setup().get();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        assertEquals("http://www.site-one.example/a",
                shadowOf((ProtocolWebView) content.getChildAt(0)).getLastLoadedUrl());
        assertEquals("T", screen.getTitle().toString());
    }

    @Test
    public void callPhone2DialsShowsListOrToasts() {
        String phones = Uri.encode("{\"a\":\"138-0000-0001\",\"b\":\"13800000002\"}");
        // With no title, the first number is dialed at once with dashes removed: "138-0000-0001"
        // becomes "tel:13800000001".
        ProtocolActions.callPhone2(request("p://call?phone=" + phones));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        // With a title, a dialog lists the numbers plus a cancel entry; child 1 is the second
        // number, and clicking it dials and closes the dialog.
        ProtocolActions.callPhone2(request("p://call?title=T&phone=" + phones));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup main = (ViewGroup) dialog.findViewById(R.id.call_phone_main);
        assertEquals(3, main.getChildCount()); // two phones and cancel
        main.getChildAt(1).performClick();
        assertEquals("tel:13800000002", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // With no phone parameter, a toast with the empty-phone text is shown instead.
        ProtocolActions.callPhone2(request("p://call?title=T"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前电话为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmDialogAnswersTrueOrFalse() {
        // The positive button answers data "true" and the negative "false", both through callback
        // "cb".
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        String[] data = {"\"data\":\"true\"", "\"data\":\"false\""};
        for (int i = 0; i < 2; i++) {
            ProtocolRequest r = request("p://confirm?message=m");
            ProtocolActions.showConfirmDialog("t", r);
            ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
            String js = answer(r);
            assertTrue(js, js.startsWith("cb({") && js.contains(data[i]));
        }
    }

    @Test
    public void httpRequestGetAndPost() throws Exception {
        server.enqueue(new MockResponse().setBody("got").addHeader("X-R", "r"));
        // systemInfo=true adds common parameters such as _platform to the query. params JSON
        // becomes query parameters with spaces as %20, header JSON becomes request headers, and
        // response headers appear in the answer.
        String js = http("&systemInfo=true&params=" + Uri.encode("{\"k\":\"v 1\"}")
                + "&header=" + Uri.encode("{\"X-A\":\"a\"}"), ProtocolHttpMethod.Get);
        assertTrue(js, js.contains("\"status\":\"success\"") && js.contains("\"data\":\"got\"")
                && js.contains("X-R"));
        RecordedRequest get = server.takeRequest();
        assertTrue(get.getPath(), get.getPath().startsWith("/p?k=v%201&") && get.getPath().contains("_platform=android"));
        assertEquals("a", get.getHeader("X-A"));

        server.enqueue(new MockResponse().setBody("hi"));
        // base64=true encodes the answered data, so "hi" comes back as "aGk="; POST sends params
        // as a form body "k=v".
        js = http("&base64=true&params=" + Uri.encode("{\"k\":\"v\"}"), ProtocolHttpMethod.Post);
        assertTrue(js, js.contains("\"status\":\"success\"") && js.contains("\"data\":\"aGk=\""));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("k=v", post.getBody().readUtf8());

        // A 500 response is answered with status "error".
        server.enqueue(new MockResponse().setResponseCode(500));
        assertTrue(http("", ProtocolHttpMethod.Get).contains("\"status\":\"error\""));
    }

    @Test
    public void httpRequestTimesOutOrIsAborted() {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // With no response and timeout=1, the answer has status "timeout".
        assertTrue(http("&timeout=1", ProtocolHttpMethod.Get).contains("\"status\":\"timeout\""));

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // After 500 ms another thread aborts the call by its http id "h1".
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                ProtocolActions.abortHttp(Uri.parse("p://abort?httpId=h1"));
            }
        }).start();
        long start = System.currentTimeMillis();
        String js = http("&timeout=20", ProtocolHttpMethod.Get);
        // The abort makes the waiting call answer "abort" well before its timeout of 20 or the 10
        // s bound below.
        assertTrue(js, js.contains("\"status\":\"abort\""));
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    @Test
    public void shareToChannelBroadcastsParsedData() {
        // The channel name is lower-cased in the broadcast, and shareId is passed as share_id.
        ProtocolRequest r = request("p://share?channel=WeiXin&shareData=" + Uri.encode("{\"title\":\"x\"}"));
        r.shareId = "s1";
        // parseShareData runs first so shareToChannel has the parsed data to put in the broadcast.
        ProtocolActions.parseShareData(r);
        ProtocolActions.shareToChannel(r);
        Intent last = null;
        // Keeps only the last broadcast sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            last = i;
        }
        assertEquals("cn.callalin.android.share.DO_SHARE_SINGLE_CHANNEL", last.getAction());
        assertEquals("weixin", last.getStringExtra("shareType"));
        assertEquals("s1", last.getStringExtra("share_id"));
        assertTrue(last.getStringExtra("share_data").contains("title"));
    }

    @Test
    public void reportEventReachesStatistics() {
        // The count is kept under eventId + "_" + eventName in that preferences file; it is
        // compared with the earlier value, which defaults to 0.
        int before = app.getSharedPreferences("__core_event_record", Context.MODE_PRIVATE).getInt("ev_nm", 0);
        ProtocolActions.reportEvent(request("p://e?eventId=ev&eventName=nm"));
        assertEquals(before + 1, app.getSharedPreferences("__core_event_record", Context.MODE_PRIVATE).getInt("ev_nm", 0));
    }

    @Test
    public void whiteListAndClipboard() {
        assertTrue(ProtocolActions.isUrlInWhiteList("http://www.site-one.example/a"));
        // file URLs pass the white list.
        assertTrue(ProtocolActions.isUrlInWhiteList("file:///sdcard/a.html"));
        assertFalse(ProtocolActions.isUrlInWhiteList("http://www.other.example/a"));
        // A domain that only starts with an allowed host fails the check.
        assertFalse(ProtocolActions.isUrlInWhiteList("http://site-one.example.other.example/"));

        ProtocolActions.copyToClipboard("copied");
        assertEquals("copied", ProtocolActions.readClipboard());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newIntent(null, new Intent()));
        // A primary clip holding only an intent, set just above, reads back as an empty string.
        assertEquals("", ProtocolActions.readClipboard());
    }
}
