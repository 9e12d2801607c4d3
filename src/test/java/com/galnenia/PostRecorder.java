/*
 * Replaces a WebView's provider with a dynamic proxy that forwards every call to the old provider
 * and also keeps the arguments of each postUrl call in the returned list.
 */
package com.galnenia;

import android.webkit.WebView;
import android.webkit.WebViewProvider;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView drops posts: this wraps its provider to keep each postUrl's url and data. */
public final class PostRecorder {
    public static List<Object[]> record(WebView webView) {
        List<Object[]> posts = new ArrayList<>();
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebView.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class}, (proxy, method, args) -> {
                    // args holds the url then the post data, in postUrl's order; the list keeps
                    // filling after record returns.
                    if (method.getName().equals("postUrl")) posts.add(args);
                    return method.invoke(provider, args);
                }));
        return posts;
    }
}
