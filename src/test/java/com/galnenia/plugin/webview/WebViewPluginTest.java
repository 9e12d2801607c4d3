/*
 * Tests the plug-in behind IWebViewPlugin. Initialize adds a container holding a WebView as the
 * first child of the host activity's content view. Later calls act on that WebView and report to
 * Unity under the name given to Initialize. SetFullScreen swaps in an inflated full-screen layout
 * with its own WebView and close button. URL callbacks registered with a compare type make the
 * client hand matching URLs to Unity and hold other navigation for a second. A native sample
 * activity can host the view instead, and messages are then only logged.
 */
package com.galnenia.plugin.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galnenia.PostRecorder;
import com.galnenia.UnityMessages;
import com.galnenia.avabel.ExtendedUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    private ExtendedUnityPlayerActivity activity;
    /**
     * Typed as the interface, so the tests use only what IWebViewPlugin offers, apart from one
     * cast in the native sample test.
     */
    private final IWebViewPlugin plugin = new WebViewPlugin();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        UnityPlayer.currentActivity = activity;
    }

    private static ViewGroup content(ExtendedUnityPlayerActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private WebView webView() {
        // Initialize's container is the content view's first child, and the WebView is its first
        // child.
        return (WebView) ((ViewGroup) content(activity).getChildAt(0)).getChildAt(0);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // getUrl answers with the parsed URL and every other method with mainFrame, so only getUrl
        // and isForMainFrame may be called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void fullScreenShowsTheLayoutWhoseCloseButtonEndsIt() {
        plugin.Initialize("Browser");
        WebView initialized = webView();
        plugin.SetVisibility(true);
        // The first call detaches the WebView from Initialize, leaving the full-screen layout as
        // the only child of the content view.
        plugin.SetFullScreen();
        assertNull(initialized.getParent());
        assertEquals(1, content(activity).getChildCount());
        plugin.SetFullScreen();
        assertEquals("a second call replaces the first layout", 1, content(activity).getChildCount());
        // The full-screen WebView is found by id, and its parent must be the webviewLayout
        // container.
        WebView web = activity.findViewById(com.galnenia.com.galnenia.plugin.webview.R.id.fullscreenwebview);
        assertEquals(com.galnenia.com.galnenia.plugin.webview.R.id.webviewLayout, ((View) web.getParent()).getId());
        // LoadURL now goes to the full-screen WebView, not the one from Initialize.
        plugin.LoadURL("https://example.com/");
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        Button close = activity.findViewById(com.galnenia.com.galnenia.plugin.webview.R.id.closebutton);
        assertEquals("Close", close.getText().toString());
        // Close reports OnWebviewClose to Unity, makes the plug-in not ready and detaches the
        // layout, so the WebView's grandparent becomes null.
        close.performClick();
        assertEquals(Collections.singletonList("Browser.OnWebviewClose: OnWebviewClose"), UnityMessages.sent());
        assertFalse(plugin.IsReady());
        assertNull(web.getParent().getParent());
    }

    @Test
    public void unityDrivesTheWebView() {
        // The plug-in is not ready until Initialize and is not ready again after Uninitialize.
        assertFalse(plugin.IsReady());
        plugin.Initialize("Browser");
        assertTrue(plugin.IsReady());
        WebView web = webView();
        ShadowWebView shadow = shadowOf(web);
        plugin.LoadURL("https://example.com/a");
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());
        plugin.EvaluateJS("show()");
        assertEquals("javascript:show()", shadow.getLastLoadedUrl());
        List<Object[]> posts = PostRecorder.record(web);
        byte[] form = {'a', '=', '1'};
        plugin.PostURL("https://example.com/form", form);
        assertArrayEquals(new Object[] {"https://example.com/form", form}, posts.get(0));
        shadow.pushEntryToHistory("https://example.com/a");
        shadow.pushEntryToHistory("https://example.com/b");
        // With two history entries, back and then forward each reach the WebView once, and reload
        // is counted apart from them.
        plugin.GoBackPage();
        plugin.GoForwardPage();
        plugin.ReloadPage();
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(shadow.getGoBackInvocations(), shadow.getGoForwardInvocations(), shadow.getReloadInvocations()));

        plugin.SetMargins(1, 2, 3, 4);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        // SetMargins keeps width and height at -1, MATCH_PARENT, and sets the left, top, right and
        // bottom margins in that order.
        assertEquals(Arrays.asList(-1, -1, 1, 2, 3, 4), Arrays.asList(params.width, params.height,
                params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        // SetRect(10, 20, 300, 200) is read as x, y, width, height: 10 and 20 become the left and
        // top margins, and 300 by 200 the size.
        plugin.SetRect(10, 20, 300, 200);
        params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(300, 200, 10, 20), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));
        plugin.SetVisibility(true);
        assertEquals(View.VISIBLE, web.getVisibility());
        plugin.SetVisibility(false);
        assertEquals(View.GONE, web.getVisibility());

        plugin.Uninitialize();
        assertFalse(plugin.IsReady());
        // Uninitialize removes the container, leaving the content view empty.
        assertEquals(0, content(activity).getChildCount());
    }

    @Test
    public void pageEventsGoToTheInitializedObject() {
        plugin.Initialize("Browser");
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://example.com/", null);
        client.onPageFinished(web, "https://example.com/");
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "lookup"; }
            public String toString() { return "lookup"; }
        };
        // A failed sub-resource (mainFrame false) is not reported; only the main-frame error for
        // /x is sent, as URL:description.
        client.onReceivedError(web, request("https://example.com/pic.png", false), error);
        client.onReceivedError(web, request("https://example.com/x", true), error);
        // The older callback is reported too, built from its failing URL and description in the
        // same form.
        client.onReceivedError(web, -2, "lookup", "https://example.com/y");
        assertEquals(Arrays.asList("Browser.OnPageStarted: https://example.com/", "Browser.OnPageFinished: https://example.com/",
                "Browser.OnReceivedError: https://example.com/x:lookup", "Browser.OnReceivedError: https://example.com/y:lookup"),
                UnityMessages.sent());
    }

    @Test
    public void matchedUrlGoesToUnityAndHoldsNavigationForOneSecond() throws InterruptedException {
        plugin.Initialize("Browser");
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        plugin.AddOnUrlLoadingCallbackURL("app://", 2);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/"));
        // A match is kept from the WebView, sent to Unity as OnUrlLoading, and starts a one-second
        // hold.
        assertTrue(client.shouldOverrideUrlLoading(web, request("app://done", true)));
        // During the hold, even a non-matching URL is kept from the WebView.
        assertTrue("held", client.shouldOverrideUrlLoading(web, "https://example.com/"));
        // Sleeping just past one second lets the hold lapse, so this test takes real time.
        Thread.sleep(1001);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/"));
        // A new match starts a new hold, which LoadURL then ends at once.
        assertTrue(client.shouldOverrideUrlLoading(web, "app://again"));
        plugin.LoadURL("https://example.com/");
        assertFalse("LoadURL lifts the hold", client.shouldOverrideUrlLoading(web, "https://example.com/"));
        assertEquals(Arrays.asList("Browser.OnUrlLoading: app://done", "Browser.OnUrlLoading: app://again"), UnityMessages.sent());

        // Registering the same pair again leaves two entries.
        plugin.AddOnUrlLoadingCallbackURL("app://", 2);
        // Removal needs both the URL and the type to match: type 3 removes nothing, and type 2
        // removes one of the two entries.
        plugin.RemoveOnUrlLoadingCallbackURL("app://", 3);
        plugin.RemoveOnUrlLoadingCallbackURL("app://", 2);
        assertTrue("one of the two entries is left", client.shouldOverrideUrlLoading(web, request("app://x", true)));
        plugin.ReloadPage();
        plugin.RemoveOnUrlLoadingCallbackURL("app://", 2);
        assertFalse(client.shouldOverrideUrlLoading(web, "app://x"));
    }

    /**
     * Types 1 to 4 are exact, prefix, suffix and whole-URL regex matching.
     */
    @Test
    public void compareTypesMatchExactlyPrefixSuffixOrWholeRegex() {
        assertTrue(new WebViewUrlCompareData("app://a", 1).Compare("app://a"));
        assertFalse(new WebViewUrlCompareData("app://a", 1).Compare("app://ab"));
        assertTrue(new WebViewUrlCompareData("app://", 2).Compare("app://ab"));
        assertFalse(new WebViewUrlCompareData("app://", 2).Compare("x-app://ab"));
        // Type 3 matches the end of the URL, so a query string after /close defeats it.
        assertTrue(new WebViewUrlCompareData("/close", 3).Compare("https://example.com/close"));
        assertFalse(new WebViewUrlCompareData("/close", 3).Compare("https://example.com/close?x"));
        assertTrue(new WebViewUrlCompareData("https://.*/done", 4).Compare("https://example.com/done"));
        assertFalse("the whole url must match", new WebViewUrlCompareData("/done", 4).Compare("https://example.com/done"));
        // Type 5 matches nothing, not even an equal URL.
        assertFalse(new WebViewUrlCompareData("app://a", 5).Compare("app://a"));
        // A null URL gives false rather than throwing.
        assertFalse(new WebViewUrlCompareData("app://a", 1).Compare(null));
    }

    @Test
    public void nativeSampleActivityHostsTheViewAndMessagesAreOnlyLogged() {
        // This second activity is not Unity's current one. It is set as host before Initialize so
        // the views go to it, and the activity from setUp stays empty.
        ExtendedUnityPlayerActivity nativeActivity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        ((WebViewPlugin) plugin).setForNativeSampleActivity(nativeActivity);
        plugin.Initialize("Browser");
        assertEquals(0, content(activity).getChildCount());
        WebView web = (WebView) ((ViewGroup) content(nativeActivity).getChildAt(0)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/");
        assertEquals(Collections.emptyList(), UnityMessages.sent());
        // In this mode a page event becomes a log line under the Auth tag, in the form
        // msg:Name,argument, while Unity gets nothing.
        assertEquals("msg:OnPageFinished,https://example.com/", ShadowLog.getLogsForTag("Auth").get(0).msg);
    }
}
