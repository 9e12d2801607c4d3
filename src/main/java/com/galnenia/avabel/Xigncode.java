/*
 * Wraps the client library's singleton for Unity as static methods over one lazily created
 * instance, which also serves as the library's callback. Initialize stores the Unity GameObject
 * name and marks the wrapper ready only when the library returns 0. Before that, every other call
 * returns "" or does nothing. Detections, and an initialization failure, are forwarded to that
 * GameObject's OnHackDetected method on the main thread.
 */
package com.galnenia.avabel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.vallelor.xigncode.XigncodeClient;
import com.vallelor.xigncode.XigncodeClientSystem;

public class Xigncode implements XigncodeClientSystem.Callback {
    private String callBackName;
    private boolean isInitialized;

    /**
     * The holder class is initialized on first access, so the JVM creates the instance exactly
     * once, even under concurrent calls.
     */
    private static class XigncodeHolder {
        public static final Xigncode instance = new Xigncode();
    }

    public static String GetCookieCode(){
        if(!XigncodeHolder.instance.isInitialized)
        {
            return "";
        }
        return XigncodeClient.getInstance().getCookie();
    }

	public static String GetCookieCode2(String url){
        if(!XigncodeHolder.instance.isInitialized)
		{
			return "";
		}
        return XigncodeClient.getInstance().getCookie3(url);
    }

    public static void Initialize(Activity activity, String initArgument, String callbackName){
        // Stored before initialize so that a callback fired during initialization already has a
        // target.
        XigncodeHolder.instance.callBackName = callbackName;

        int result = XigncodeClient.getInstance().initialize(activity, initArgument, "", XigncodeHolder.instance);
        if(result != 0)
        {
            // A non-zero result is reported like a detection, with info "InitFail", and
            // isInitialized stays false.
            XigncodeHolder.instance.OnHackDetected(result, "InitFail");
        }
        else
        {
            XigncodeHolder.instance.isInitialized = true;
        }
    }

    public static void OnDestroy(){
        if(!XigncodeHolder.instance.isInitialized)
        {
            return;
        }
        XigncodeClient.getInstance().cleanup();
    }

    public static void OnPause(){
        if(!XigncodeHolder.instance.isInitialized)
        {
            return;
        }
        XigncodeClient.getInstance().onPause();
    }

    public static void OnResume(){
        if(!XigncodeHolder.instance.isInitialized)
        {
            return;
        }
        XigncodeClient.getInstance().onResume();
    }

    public static void SetUserInfoToXigncode(String userinfo){
        if(!XigncodeHolder.instance.isInitialized)
        {
            return;
        }
        XigncodeClient.getInstance().setUserInfo(userinfo);
    }

    @Override
    public int SendPacket(byte[] data){
        return 0;
    }

    @Override
    public void OnHackDetected(final int code, final String info){
        // Posting to the main looper sends the Unity message from the main thread, whatever thread
        // the library calls from. The payload is info, a newline, and the code as 8 uppercase hex
        // digits; e.g. 255 becomes "000000FF".
        new Handler(Looper.getMainLooper()).post(() -> {
            UnityPlayer.UnitySendMessage(callBackName, "OnHackDetected", info + "\n" + String.format("%08X", code));
        });
    }

    @Override
    public void OnLog(String string) {
    }

}
