package com.galnenia.plugin.webview;

/**
 * What Unity calls on a web view plug-in; page events go back to the object named by Initialize.
 */
public interface IWebViewPlugin {
    void AddOnUrlLoadingCallbackURL(String url, int type);

    void EvaluateJS(String js);

    void GoBackPage();

    void GoForwardPage();

    void Initialize(String gameObjectName);

    boolean IsReady();

    void LoadURL(String url);

    void PostURL(String url, byte[] postData);

    void ReloadPage();

    void RemoveOnUrlLoadingCallbackURL(String url, int type);

    void SetFullScreen();

    void SetMargins(int left, int top, int right, int bottom);

    void SetRect(int x, int y, int width, int height);

    void SetVisibility(boolean visibility);

    void Uninitialize();
}
