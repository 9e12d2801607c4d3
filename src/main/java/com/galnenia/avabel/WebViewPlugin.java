/*
 * Hosts one WebView per instance over the Unity activity and drives it from Unity calls. Init
 * builds the view on the UI thread and adds it to a static FrameLayout shared by all instances,
 * which is created once and kept after Destroy. Init must run before the other methods, several of
 * which dereference m_webView without a check. Every view operation is posted with runOnUiThread,
 * so calls return before the work happens. Queries, page events and intercepted URL schemes are
 * reported back through UnitySendMessage to the "WebViewObject" GameObject.
 */
package com.galnenia.avabel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin {

	/**
	 * Null before Init's UI task runs and after Destroy; only code on the UI thread assigns it.
	 */
	private WebView m_webView;
	/**
	 * Scheme prefixes intercepted in commonShouldOverrideUrlLoading; they are matched with
	 * startsWith, so exact spelling and case matter.
	 */
	private static final String st_browser_id = "asobimobrowser://";
    private static final String st_mailto_id = "mailto:";
	private static final String st_google_payment_id = "asobimopayment://";
	private static final String st_google_canceling_id = "subscriptioncancel://";

	private long mDownTime;

	/**
	 * Set to the full URL when the browser scheme is intercepted and kept until
	 * clearBrowserURLString, so Unity can fetch it after the message arrives.
	 */
	private String browser_url_str = null;

    private ProgressDialog mProgressDialog = null;
    private boolean mIsLoading = false;

    public void Init(String gameObjectName) {

		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_webView = new WebView(activity);
					m_webView.setVisibility(View.GONE);
					m_webView.setFocusable(true);
					m_webView.setFocusableInTouchMode(true);
					m_webView.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								// Soft-keyboard events and delete are left unhandled (false) so
								// the WebView's text input processes them itself. Other key
								// presses go to both the WebView and the Unity activity, and the
								// activity's answer decides whether the event is consumed.
								if ((event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0
									|| event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
									return false;
								} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
									m_webView.onKeyDown(keyCode, event);
									return UnityPlayer.currentActivity.onKeyDown(keyCode, event);
								} else if (event.getAction() == KeyEvent.ACTION_UP) {
									m_webView.onKeyUp(keyCode, event);
									return UnityPlayer.currentActivity.onKeyUp(keyCode, event);
								}
								return false;
							}
						});

                    mProgressDialog = new ProgressDialog(activity);

					// layout is static, so a second instance, or a re-Init after Destroy, adds its
					// WebView to the existing container instead of stacking another full-screen
					// layer.
					if (layout == null) {
						layout = new FrameLayout(activity);
						activity.addContentView(layout, new LayoutParams(
											 LayoutParams.FILL_PARENT,
											 LayoutParams.FILL_PARENT));
						layout.setFocusable(true);
						layout.setFocusableInTouchMode(true);
					}
					layout.addView(m_webView, new FrameLayout.LayoutParams(
									   LayoutParams.FILL_PARENT,
									   LayoutParams.FILL_PARENT,
                                       Gravity.NO_GRAVITY));

					m_webView.setWebChromeClient(new WebChromeClient());
					m_webView.setWebViewClient(new WebViewClient() {
                            // Returning true stops the WebView from loading url. The checks run in
                            // order, so the scheme prefixes win over the share-page rule, and each
                            // intercepted scheme is handed to Unity under its own method name.
                            private boolean commonShouldOverrideUrlLoading(WebView view, String url) {
                                if (url.startsWith(st_browser_id)) {
                                    browser_url_str = url;
                                    UnityPlayer.UnitySendMessage("WebViewObject", "UrlLoading_asobimobrowser", url);
                                    return true;
                                } else if (url.startsWith(st_mailto_id)) {
                                    UnityPlayer.UnitySendMessage("WebViewObject", "UrlLoading_mailto", url);
                                    return true;
                                } else if (url.startsWith(st_google_payment_id)) {
                                    UnityPlayer.UnitySendMessage("WebViewObject", "UrlLoading_GooglePayment", url);
                                    return true;
                                } else if (url.startsWith(st_google_canceling_id)) {
                                    UnityPlayer.UnitySendMessage("WebViewObject", "UrlLoading_GoogleCanceling", url);
                                    return true;
                                } else if (url.startsWith("control-auoneidsetting://")
                                        || url.startsWith("ast-servicestart://")
                                        || url.startsWith("auonemkt://")
                                        ) {
                                    // これらのURLは外部アプリで開く
                                    try {
										// A failure, such as no app handling the scheme, is
										// logged, and the URL is still reported as handled, so the
										// WebView never tries to load it.
										Uri uri = Uri.parse(url);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										view.getContext().startActivity(intent);
									} catch (Throwable t) {
										t.printStackTrace();
									}
                                    return true;
                                } else if(m_webView!=null && m_webView.getUrl() !=null && (m_webView.getUrl().indexOf("/intent/tweet/complete") >= 0 || m_webView.getUrl().indexOf("twitter.com/intent/") >0 && url.indexOf("/intent/tweet/") < 0)){
                                    // 投稿画面からの遷移先は外部で開く
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    view.getContext().startActivity(intent);
                                    return true;
                                }
                                return false;
                            }

							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								// Older API levels call this String overload and newer ones the
								// WebResourceRequest overload; both route to the same rules.
								return commonShouldOverrideUrlLoading(view, url);
							}
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
								return commonShouldOverrideUrlLoading(view, request.getUrl().toString());
							}
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                mIsLoading = true;
								UnityPlayer.UnitySendMessage("WebViewObject", "OnPageStarted", url);
							}
							@Override
							public void onPageFinished(WebView view, String url) {
								mIsLoading = false;

								UnityPlayer.UnitySendMessage("WebViewObject", "OnPageFinished", url);
							}
							@Override
							public void onReceivedError(WebView view, int errorCode,
														String description, String failingUrl) {
								mIsLoading = false;

								// This deprecated overload sends only the fixed string
								// "onReceivedError" through CallFromJS; the error code and failing
								// URL are not forwarded.
								UnityPlayer.UnitySendMessage("WebViewObject", "CallFromJS", "onReceivedError");
							}
						});
					WebSettings webSettings = m_webView.getSettings();
					webSettings.setSupportZoom(false);
					// JavaScript must be enabled for the javascript: URLs used by EvaluateJS to
					// run.
					webSettings.setJavaScriptEnabled(true);
				}
			});
    }

	public void Destroy() {
		Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    // The dialog and the view are released on the UI thread; the shared layout is
                    // kept so a later Init reuses it.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
					if (m_webView != null) {
						layout.removeView(m_webView);
						// After this, the methods that call m_webView without a check (LoadURL,
						// PostURL, LoadData, EvaluateJS, SetMargins, SetVisibility) throw on the
						// UI thread; the navigation methods check for null.
						m_webView = null;
					}
				}
		    });
    }

	public void LoadURL(final String urlString) {
		Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_webView.loadUrl(urlString);
                }
		    });
    }

	public void PostURL( final String url,
                         final byte[] data) {
		Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// postUrl sends data as the body of a POST request to url.
					m_webView.postUrl(url, data);
				}
			});
    }

	public void LoadData(final String data) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a null base URL, relative links in data have no site to resolve
                    // against.
                    m_webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
				}
			});
    }

	public String LoadData() {
		try {
			Activity a = UnityPlayer.currentActivity;
			a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
		} catch (Exception e) {
			return "";
		}
		return m_webView.toString();
	}

	public void EvaluateJS(final String js) {
		Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs js by loading it as a javascript: URL; no result comes back to the
					// caller.
					m_webView.loadUrl("javascript:" + js);
				}
			});
	}


    public boolean CanGoBackPage(){
        Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
				// CanGoBackPage always returns false; the real answer is sent to Unity as "true"
				// or "false" through SetGoBackPageState once the UI thread runs this.
				if(CanGoBackPageInternal()){
					UnityPlayer.UnitySendMessage("WebViewObject", "SetGoBackPageState", "true");
				}else{
					UnityPlayer.UnitySendMessage("WebViewObject", "SetGoBackPageState", "false");
				}
            }
        });
        return false;
    }

    /**
     * WebView history must be read on the UI thread, which is why CanGoBackPage calls this from
     * its runnable.
     */
    public boolean CanGoBackPageInternal(){
        if (m_webView != null){
            return m_webView.canGoBack();
        }
        return false;
    }

    public boolean CanGoForwardPage(){
        Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
				// Same pattern for forward history, reported through SetGoForwardPageState.
				if(CanGoForwardPageInternal()){
					UnityPlayer.UnitySendMessage("WebViewObject", "SetGoForwardPageState", "true");
				}else{
					UnityPlayer.UnitySendMessage("WebViewObject", "SetGoForwardPageState", "false");
				}
            }
        });
        return false;
    }

    public boolean CanGoForwardPageInternal(){
        if (m_webView != null){
            return m_webView.canGoForward();
        }
        return false;
    }

    public void GoBackPage(){
        Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The null check makes back, forward and reload no-ops before Init or after
                // Destroy.
                if (m_webView != null && m_webView.canGoBack()) {
                    m_webView.goBack();
                }
            }
        });
    }

    public void GoForwardPage(){
        Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_webView != null && m_webView.canGoForward()) {
                    m_webView.goForward();
                }
            }
        });
    }

    public void ReloadPage(){
        Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_webView != null) {
                    m_webView.reload();
                }
            }
        });
    }

    public String browserURLString(){
        return browser_url_str;
    }

    public void clearBrowserURLString(){
        browser_url_str = null;
    }

	/**
	 * A single container shared by every instance; once Init creates it, nothing shown here
	 * removes it.
	 */
	private static FrameLayout layout = null;

	public void SetMargins(int left, int top, int right, int bottom) {
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
		// Margins are in pixels and shrink the full-size view inward; e.g. a top margin of 100
		// leaves a 100-pixel strip of the game visible above the page.
		params.setMargins(left, top, right, bottom);
		Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_webView.setLayoutParams(params);
				}
			});
	}

	public void SetVisibility(final boolean visibility) {
		Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (visibility) {
						m_webView.setVisibility(View.VISIBLE);
						// Focus goes to the container first and then the WebView, so the key
						// listener set in Init receives key events.
						layout.requestFocus();
						m_webView.requestFocus();
					} else {
						m_webView.setVisibility(View.GONE);
					}
				}
			});
	}

}
