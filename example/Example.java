/*
 * Drives each plug-in once under Robolectric and prints one trace line per call. show prints a
 * call with its result, then every "Unity"-tagged log entry added since the previous show, so the
 * order of calls decides which messages appear under which line. The run first points
 * UnityPlayer.currentActivity at a built activity. It then goes through device facts, the
 * cookie-code calls, the web view, the account server, the Google sign-in round trip and a rich
 * push. The cookie from the login call feeds the token call, so those two must stay in order while
 * the local server is up.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galnenia.asbpush.PushHandler;
import com.galnenia.avabel.ExtendedUnityPlayerActivity;
import com.galnenia.avabel.GalneniaAccount;
import com.galnenia.avabel.UnityAndroidUtil;
import com.galnenia.avabel.Xigncode;
import com.galnenia.googlesigninmodule.SignInActivty;
import com.galnenia.googlesigninmodule.SignInFunction;
import com.galnenia.plugin.webview.IWebViewPlugin;
import com.galnenia.plugin.webview.WebViewPlugin;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import accountserver.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Unity cannot run here, so this plays its part under Robolectric: it calls the plug-ins as Unity
 * would, does what Android would (start the sign-in screen, deliver a push), and prints every
 * result and every message that Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Number of "Unity" log entries already printed; it only grows, so each message is printed
     * once across all calls to show.
     */
    private int shown;

    private void show(String call, Object result) {
        System.out.println(call + " -> " + result);
        // ShadowLog returns every entry since the test began, so the loop resumes at shown instead
        // of zero; e.g. if 3 messages were printed and the list now holds 5, entries 3 and 4 are
        // printed and shown ends at 5.
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        for (; shown < messages.size(); shown++) {
            // Newlines become a literal backslash-n so each message stays on one printed line.
            System.out.println("    Unity receives " + messages.get(shown).msg.replace("\n", "\\n"));
        }
    }

    @Test
    public void run() throws Exception {
        ExtendedUnityPlayerActivity activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        // The static plug-in calls reach the activity through this field, so it is set before any
        // of them runs.
        UnityPlayer.currentActivity = activity;
        // Under the JVM this property is otherwise unset; the account calls below run after it is
        // given an Android-style value.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");

        show("UnityAndroidUtil.getGalneniaUUID()", UnityAndroidUtil.getGalneniaUUID());
        show("UnityAndroidUtil.getPackageName()", UnityAndroidUtil.getPackageName());

        Xigncode.Initialize(activity, "game-license", "XigncodeObject");
        show("Xigncode.GetCookieCode()", Xigncode.GetCookieCode());
        Xigncode.Initialize(activity, "", "XigncodeObject");
        // Idling the main looper runs any work the second Initialize posted to the UI thread
        // before its trace line is printed.
        shadowOf(Looper.getMainLooper()).idle();
        show("Xigncode.Initialize(activity, \"\", \"XigncodeObject\")", "refused");

        IWebViewPlugin browser = new WebViewPlugin();
        browser.Initialize("Browser");
        browser.AddOnUrlLoadingCallbackURL("app://", 2);
        browser.LoadURL("https://example.com/");
        // Relies on the WebView being the first child of the first child of the content view; a
        // change in that nesting breaks this cast.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        show("WebViewPlugin.IsReady()", browser.IsReady());
        // Robolectric never finishes a page load, so onPageFinished is called by hand as a real
        // WebView would call it after loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/");
        show("page finished", shadowOf(webView).getLastLoadedUrl());
        show("page links to app://close, loaded", !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://close"));

        // Port 0 lets the system choose a free port; url builds addresses on that port.
        AccountServer server = new AccountServer(0);
        String cookie = GalneniaAccount.getACSID_tmp(server.url("/login"));
        show("GalneniaAccount.getACSID_tmp(" + server.url("/login") + ")", cookie);
        show("GalneniaAccount.getToken_tmp(" + server.url("/token") + ", cookie)", GalneniaAccount.getToken_tmp(server.url("/token"), cookie));
        server.stop();

        new SignInFunction().StartSignInWithUnity("Login", "OnSignIn", "web-client-1", "false");
        // The sign-in activity is built from the intent StartSignInWithUnity started, then its own
        // request for a result is answered with an ID token, as the sign-in screen would reply.
        SignInActivty signIn = Robolectric.buildActivity(SignInActivty.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token-from-the-sign-in-screen"));
        show("SignInFunction.StartSignInWithUnity, sign-in screen request " + request.requestCode, "answered");

        PushHandler push = Robolectric.buildService(PushHandler.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("asbPush_style", "Rich")
                .addData("bundle_name", "com.galnenia.avabel").addData("android_channel_id", "news")
                .addData("title", "Event").addData("body", "Starts now").build());
        // Nothing was posted earlier in this run, so index 0 is this push's notification.
        Notification posted = shadowOf((NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        show("PushHandler.onMessageReceived(Rich)", "notification \"" + posted.extras.getString(Notification.EXTRA_TITLE)
                + "\" / \"" + posted.extras.getString(Notification.EXTRA_TEXT) + "\"");
    }
}
