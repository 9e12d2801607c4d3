/*
 * Hosts an Android WebView over the current activity and drives it for a Unity game object, or,
 * when a native sample activity is set, for that activity with events logged instead of sent.
 * Public calls post their work to the UI thread through runOnUiThread, and WebViewClient callbacks
 * become SendMessage events. Initialize or SetFullScreen must run first, because EvaluateJS,
 * LoadURL, PostURL, SetMargins and SetRect use m_webView without a null check. After a registered
 * URL pattern intercepts a navigation, every navigation is cancelled for one second; the explicit
 * navigation calls reset that window.
 */
package com.galnenia.plugin.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galnenia.com.galnenia.plugin.webview.R;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewPlugin implements IWebViewPlugin {

    private WebView m_webView;
    private String m_gameObjectName;
    private FrameLayout m_layout = null;
    /**
     * Length in milliseconds of the window after an intercepted URL during which every further
     * navigation is cancelled without checking the pattern list.
     */
    private long URLSCHEMEINTERVAL = 1000;
    /**
     * Time of the last intercepted URL; zero puts the window far in the past, so nothing is
     * blocked.
     */
    private long m_UrlSchemeTimer = 0;
    /**
     * A copy-on-write list lets OnUrlLoading iterate on the UI thread while entries are added or
     * removed from another thread without a ConcurrentModificationException.
     */
    private List<WebViewUrlCompareData> m_onLoadingCallbackURLs =
            new CopyOnWriteArrayList<WebViewUrlCompareData>();

    /**
     * When set, this activity hosts the views and events go to the log rather than to Unity.
     */
    private Activity forNativeSampleActivity;

    /**
     * The sample activity, if set, takes precedence over Unity's current activity.
     */
    private Activity GetTargetActivity() {
        if (forNativeSampleActivity != null) {
            return forNativeSampleActivity;
        }
        return UnityPlayer.currentActivity;
    }

    /**
     * Besides installing the client, this clears the cache and every cookie in the shared
     * CookieManager, so each Initialize or SetFullScreen starts without cookies.
     */
    private void InitWebViewClient() {
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported; failed images or scripts inside a page
                // are ignored. The older overload below has no such filter.
                if (request.isForMainFrame()) {
                    OnReceivedError(request.getUrl().toString() + ":" + error.toString());
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                OnReceivedError(failingUrl + ":" + description);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                OnPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                OnPageFinished(url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Example: a URL is intercepted at t=5000; a navigation at t=5400 gives 400 < 1000
                // and is cancelled, while one at t=6200 is checked against the list again.
                if ((System.currentTimeMillis() - m_UrlSchemeTimer) < URLSCHEMEINTERVAL) {
                    // Returning true tells the WebView not to load the URL.
                    return true;
                }
                return OnUrlLoading(uri.toString());
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ((System.currentTimeMillis() - m_UrlSchemeTimer) < URLSCHEMEINTERVAL) {
                    return true;
                }
                return OnUrlLoading(url);
            }
        });
        clearCookie();
    }

    private void OnPageFinished(String url) {
        SendMessage("OnPageFinished", url);
    }

    private void OnPageStarted(String url) {
        SendMessage("OnPageStarted", url);
    }

    private void OnReceivedError(String err)
    {
        SendMessage("OnReceivedError", err);
    }

    /**
     * The first matching entry wins: it sends the URL to the host, starts the block window and
     * returns true to cancel the load. With no match the result is false and the WebView loads
     * normally.
     */
    private boolean OnUrlLoading(String url) {
        Iterator<WebViewUrlCompareData> itCompareData;
        for (itCompareData = m_onLoadingCallbackURLs.iterator(); itCompareData.hasNext(); ) {
            WebViewUrlCompareData urlCompareData = itCompareData.next();
            if (urlCompareData.Compare(url)) {
                SendMessage("OnUrlLoading", url);
                m_UrlSchemeTimer = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    /**
     * With the sample activity set, events go only to the log; otherwise they go to the method of
     * the named Unity game object.
     */
    private void SendMessage(String method, String msg) {
        Log.d("TEST", "SendMessage obj = " + m_gameObjectName + " msg:" + method + "," + msg);
        if (forNativeSampleActivity != null) {
            Log.i("Auth", "msg:" + method + "," + msg);
        } else {
            UnityPlayer.UnitySendMessage(m_gameObjectName, method, msg);
        }
    }

    @Override
    public void AddOnUrlLoadingCallbackURL(String url, int type) {
        m_onLoadingCallbackURLs.add(new WebViewUrlCompareData(url, type));
    }

    @Override
    public void EvaluateJS(final String js) {
        final Activity activity = GetTargetActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The javascript: scheme runs the script in the current page; no result comes
                // back.
                m_webView.loadUrl("javascript:" + js);
            }
        });
    }

    @Override
    public void GoBackPage() {
        final Activity activity = GetTargetActivity();
        // Zeroing the timer keeps an earlier interception from blocking the navigation this call
        // starts.
        m_UrlSchemeTimer = 0;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webView != null && m_webView.canGoBack()) {
                    m_webView.goBack();
                }
            }
        });
    }

    @Override
    public void GoForwardPage() {
        final Activity activity = GetTargetActivity();
        m_UrlSchemeTimer = 0;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webView != null && m_webView.canGoForward()) {
                    m_webView.goForward();
                }
            }
        });
    }

    @Override
    public void Initialize(String gameObjectName) {
        // Stored before the UI runnable runs, so events sent from then on target this game object.
        m_gameObjectName = gameObjectName;

        final Activity activity = GetTargetActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A repeated Initialize replaces the earlier WebView.
                if (m_webView != null) {
                    m_layout.removeView(m_webView);
                    m_webView.destroy();
                }
                m_webView = new WebView(activity);
                // Stays hidden until SetVisibility(true).
                m_webView.setVisibility(View.GONE);
                m_webView.setFocusable(true);
                m_webView.setFocusableInTouchMode(true);

                // An existing container is reused.
                if (m_layout == null) {
                    m_layout = new FrameLayout(activity);
                    activity.addContentView(m_layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    m_layout.setFocusable(true);
                    m_layout.setFocusableInTouchMode(true);
                }

                // Fills the container with no margins until SetMargins or SetRect replaces the
                // layout parameters.
                m_layout.addView(m_webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

                InitWebViewClient();

                WebSettings settings = m_webView.getSettings();
                settings.setSupportZoom(false);
                settings.setJavaScriptEnabled(true);
            }
        });
    }

    /**
     * m_webView is assigned inside the posted runnable, so this stays false right after Initialize
     * until the UI thread has run it.
     */
    @Override
    public boolean IsReady() {
        return m_webView != null;
    }

    @Override
    public void LoadURL(final String url) {
        final Activity activity = GetTargetActivity();
        m_UrlSchemeTimer = 0;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                m_webView.loadUrl(url);
            }
        });
    }

    @Override
    public void PostURL(final String url, final byte[] postData) {
        final Activity activity = GetTargetActivity();
        m_UrlSchemeTimer = 0;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                m_webView.postUrl(url, postData);
            }
        });
    }

    @Override
    public void ReloadPage() {
        final Activity activity = GetTargetActivity();
        m_UrlSchemeTimer = 0;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webView != null) {
                    m_webView.reload();
                }
            }
        });
    }

    @Override
    public void RemoveOnUrlLoadingCallbackURL(String url, int type) {
        // Only the first entry matching both url and type is removed, so a pair added twice needs
        // two calls.
        for (int i = 0; i < m_onLoadingCallbackURLs.size(); i++) {
            if (m_onLoadingCallbackURLs.get(i).Equal(url, type)) {
                m_onLoadingCallbackURLs.remove(i);
                break;
            }
        }
    }

    @Override
    public void SetFullScreen() {
        final Activity activity = GetTargetActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The earlier container and its WebView leave the screen first.
                if (m_webView != null) {
                    m_layout.removeView(m_webView);
                    ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(m_layout);
                    m_webView.destroy();
                    m_webView = null;
                }
                // Unlike Initialize, a fresh container is inflated from the layout resource on
                // every call.
                m_layout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.web_view_plugin_layout, null);
                activity.addContentView(m_layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                m_layout.setFocusable(true);
                m_layout.setFocusableInTouchMode(true);

                // The WebView comes from the inflated layout rather than being constructed here.
                m_webView = m_layout.findViewById(R.id.fullscreenwebview);
                m_webView.setVisibility(View.GONE);
                m_webView.setFocusable(true);
                m_webView.setFocusableInTouchMode(true);

                Button button = m_layout.findViewById(R.id.closebutton);
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.close, 0, 0, 0);
                // Closing notifies the host first, then removes the container and destroys the
                // WebView.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SendMessage("OnWebviewClose", "OnWebviewClose");
                        Uninitialize();
                    }
                });

                InitWebViewClient();

                WebSettings settings = m_webView.getSettings();
                settings.setSupportZoom(false);
                settings.setJavaScriptEnabled(true);
            }
        });
    }

    @Override
    public void SetMargins(int left, int top, int right, int bottom) {

        // The view fills the parent minus the four margins; the parameters are built on the
        // calling thread and applied on the UI thread.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);
        Activity activity = GetTargetActivity();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                m_webView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void SetRect(int x, int y, int width, int height) {
        // Example: x=10, y=20, width=300, height=200 gives a 300 by 200 box placed 10 pixels from
        // the left and 20 from the top.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
        params.leftMargin = x;
        params.topMargin = y;
        Activity activity = GetTargetActivity();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                m_webView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void SetVisibility(final boolean visibility) {
        final Activity activity = GetTargetActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webView != null) {
                    if (visibility) {
                        m_webView.setVisibility(View.VISIBLE);
                        m_webView.requestFocus();
                    } else {
                        m_webView.setVisibility(View.GONE);
                        // Hiding the view also hides the system navigation bar.
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            }
        });
    }

    private void clearCookie() {
        m_webView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @Override
    public void Uninitialize() {
        final Activity activity = GetTargetActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Only m_layout is checked; it is null after an earlier Uninitialize, so a
                // repeated call does nothing.
                if (m_layout != null) {
                    ViewGroup rootView = activity.findViewById(android.R.id.content);
                    Log.d("TEST", "Uninitialize rootView = " + rootView);
                    rootView.removeView(m_layout);
                    m_webView.destroy();
                    m_layout = null;
                    m_webView = null;
                }
            }
        });
    }

    public void setForNativeSampleActivity(Activity forNativeSampleActivity) {
        this.forNativeSampleActivity = forNativeSampleActivity;
    }
}
