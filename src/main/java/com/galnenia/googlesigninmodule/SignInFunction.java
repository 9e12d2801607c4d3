/*
 * Starts SignInActivty and routes its single result back either to a Unity GameObject method or to
 * a Java callback. The start methods store the target in static fields, which are read later when
 * SignInActivty calls callbackToClient. Each target gets at most one message, because its fields
 * are cleared after use.
 */
package com.galnenia.googlesigninmodule;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SignInFunction {
    private static SignInCallbackWithNative callback;
    private static String callBackFunctionName = null;
    private static String callBackObjectName = null;
    private static boolean isDebug = false;

    public interface SignInCallbackWithNative {
        void signInCallback(String str);
    }

    public void StartSignInWithNative(Activity activity, SignInCallbackWithNative cb, String webClientId, boolean debug) {
        Intent intent = new Intent(activity, SignInActivty.class);
        intent.putExtra("WebClientId", webClientId);
        isDebug = debug;
        intent.putExtra("IsDebug", debug);
        activity.startActivity(intent);
        callback = cb;
    }

    public void StartSignInWithUnity(String objectName, String functionName, String webClientId, String debug) {
        callBackObjectName = objectName;
        callBackFunctionName = functionName;
        Activity currentActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(currentActivity, SignInActivty.class);
        intent.putExtra("UnityCallbackObjectName", objectName);
        intent.putExtra("UnityCallbackFunctionName", functionName);
        // Only the exact string "true" turns debug on; any other value leaves the static flag as
        // it was, so a true from an earlier call carries into the intent below.
        if (debug.equals("true")) {
            intent.putExtra("IsDebug", true);
            isDebug = true;
        }
        intent.putExtra("IsDebug", isDebug);
        intent.putExtra("WebClientId", webClientId);
        currentActivity.startActivity(intent);
    }

    /**
     * Delivers to both targets if both are set, Unity first. Because each is cleared after use, a
     * later message such as a connection failure after a result reaches neither.
     */
    void callbackToClient(String message) {
        if (isDebug) {
            // the sign-in result carries the ID token, which is not written to the log
            Log.i("Auth", "callbackToClient:" + (message.startsWith("SIGN_IN:") ? "SIGN_IN:***" : message));
        }
        if (callBackObjectName != null && callBackFunctionName != null) {
            if (isDebug) {
                Log.i("Auth", "ObjectName:" + callBackObjectName + " Func:" + callBackFunctionName);
            }
            UnityPlayer.UnitySendMessage(callBackObjectName, callBackFunctionName, message);
            callBackObjectName = null;
            callBackFunctionName = null;
        }
        if (callback != null) {
            callback.signInCallback(message);
            callback = null;
        }
    }
}
