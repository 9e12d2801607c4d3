/*
 * Tests the avabel WebViewPlugin under Robolectric. Each test builds a fresh activity, makes it
 * Unity's current activity and calls Init, which puts a FrameLayout holding a hidden WebView as
 * the first child of the content view. The tests drive the plug-in through its Unity-facing
 * methods. They check the effects on the WebView's Robolectric shadow, on its layout params, or in
 * the messages UnityMessages records as object.method: argument. The WebViewClient the plug-in
 * installs decides which URLs stay in the view, which go to Unity and which start another
 * activity.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galnenia.PostRecorder;
import com.galnenia.UnityMessages;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    private ExtendedUnityPlayerActivity activity;
    /**
     * JUnit builds a new test object for each test, so this plug-in instance never carries over
     * between tests; only its static layout needs the reset in setUp.
     */
    private final WebViewPlugin plugin = new WebViewPlugin();

    @Before
    public void setUp() {
        // The plug-in keeps its layout in a static field, which a new process starts without.
        ReflectionHelpers.setStaticField(WebViewPlugin.class, "layout", null);
        // get() returns the activity without running its lifecycle callbacks.
        activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        // Set before Init so the plug-in's views land in this test's activity, where layout()
        // looks for them.
        UnityPlayer.currentActivity = activity;
        // This name prefixes every message the plug-in sends to Unity, as the expected
        // "WebViewObject." strings below show.
        plugin.Init("WebViewObject");
    }

    private FrameLayout layout() {
        // Relies on Init having put its FrameLayout as the content view's first child; the cast
        // fails if any other view sits there.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private WebView webView() {
        // After Destroy the layout has no children, and getChildAt(0) then returns null.
        return (WebView) layout().getChildAt(0);
    }

    /**
     * Walks one WebView through each Unity-facing call in turn; Destroy must stay last because it
     * empties the layout that webView() reads.
     */
    @Test
    public void initAddsAHiddenWebViewThatLoadsWhatUnityAsks() {
        WebView web = webView();
        assertEquals(View.GONE, web.getVisibility());
        ShadowWebView shadow = shadowOf(web);
        plugin.LoadURL("https://example.com/");
        assertEquals("https://example.com/", shadow.getLastLoadedUrl());
        // EvaluateJS shows up as a load of a javascript: URL, so it replaces the last loaded URL
        // checked just above.
        plugin.EvaluateJS("show()");
        assertEquals("javascript:show()", shadow.getLastLoadedUrl());
        plugin.LoadData("<p>hi</p>");
        // LoadData goes through loadDataWithBaseURL, and the recorded data must be the exact HTML
        // passed in.
        assertEquals("<p>hi</p>", shadow.getLastLoadDataWithBaseURL().data);
        plugin.SetMargins(1, 2, 3, 4);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        // SetMargins(1, 2, 3, 4) maps in left, top, right, bottom order onto the FrameLayout
        // margins.
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        plugin.SetVisibility(true);
        assertEquals(View.VISIBLE, web.getVisibility());
        plugin.SetVisibility(false);
        assertEquals(View.GONE, web.getVisibility());
        // Recording starts before PostURL, so the first entry is that post, holding the URL and
        // the body.
        List<Object[]> posts = PostRecorder.record(web);
        byte[] form = {'a', '=', '1'};
        plugin.PostURL("https://example.com/form", form);
        assertArrayEquals(new Object[] {"https://example.com/form", form}, posts.get(0));
        plugin.Destroy();
        // Destroy removes the WebView but leaves the FrameLayout in the content view, since
        // layout() still finds and casts it.
        assertEquals(0, layout().getChildCount());
    }

    @Test
    public void historyAnswersThroughUnity() {
        // Asked with no history, both queries answer false, and they answer only through Unity
        // messages.
        plugin.CanGoBackPage();
        plugin.CanGoForwardPage();
        ShadowWebView shadow = shadowOf(webView());
        shadow.pushEntryToHistory("https://example.com/a");
        shadow.pushEntryToHistory("https://example.com/b");
        // Order matters: back is asked while on page b, and forward only after GoBackPage has
        // moved to page a, so both answer true.
        plugin.CanGoBackPage();
        plugin.GoBackPage();
        plugin.CanGoForwardPage();
        plugin.GoForwardPage();
        plugin.ReloadPage();
        // GoBackPage, GoForwardPage and ReloadPage send nothing to Unity; only the four Can
        // queries appear, in call order.
        assertEquals(Arrays.asList("WebViewObject.SetGoBackPageState: false", "WebViewObject.SetGoForwardPageState: false",
                "WebViewObject.SetGoBackPageState: true", "WebViewObject.SetGoForwardPageState: true"), UnityMessages.sent());
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());
    }

    /**
     * Feeds URLs straight to the installed client; true means the URL is kept from the WebView,
     * and each kept one is reported or started elsewhere.
     */
    @Test
    public void clientSendsAppSchemesToUnityAndOthersOut() {
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL with this scheme is kept from the WebView, stored for browserURLString, and sent
        // to Unity under a message name that carries the scheme.
        assertTrue(client.shouldOverrideUrlLoading(web, "asobimobrowser://open?u=1"));
        assertEquals("asobimobrowser://open?u=1", plugin.browserURLString());
        // The stored URL stays until it is cleared, and clearing sets it to null rather than an
        // empty string.
        plugin.clearBrowserURLString();
        assertNull(plugin.browserURLString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertTrue(client.shouldOverrideUrlLoading(web, "asobimopayment://buy"));
        assertTrue(client.shouldOverrideUrlLoading(web, "subscriptioncancel://x"));
        // An ordinary https link is left to the WebView and is not reported.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
        client.onPageStarted(web, "https://example.com/next", null);
        client.onPageFinished(web, "https://example.com/next");
        // The older error callback is reported only by its callback name, without the code,
        // description or URL.
        client.onReceivedError(web, -2, "lookup", "https://example.com/next");
        assertEquals(Arrays.asList("WebViewObject.UrlLoading_asobimobrowser: asobimobrowser://open?u=1",
                "WebViewObject.UrlLoading_mailto: mailto:help@example.com",
                "WebViewObject.UrlLoading_GooglePayment: asobimopayment://buy",
                "WebViewObject.UrlLoading_GoogleCanceling: subscriptioncancel://x",
                "WebViewObject.OnPageStarted: https://example.com/next",
                "WebViewObject.OnPageFinished: https://example.com/next",
                "WebViewObject.CallFromJS: onReceivedError"), UnityMessages.sent());

        assertTrue(client.shouldOverrideUrlLoading(web, "auonemkt://app"));
        // This scheme goes to a started activity whose data is the same URI, rather than to Unity.
        assertEquals(Uri.parse("auonemkt://app"), shadowOf(activity).getNextStartedActivity().getData());
        // A link followed from a completed tweet opens outside.
        plugin.LoadURL("https://twitter.com/intent/tweet/complete");
        // Only LoadURL has set that state here, since no page callbacks ran. The next link, though
        // plain https, is kept from the WebView and handed to an ACTION_VIEW activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/profile"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.com/profile"), outside.getData());
    }
}
