// Stand-in for Unity's player (the host engine), which is not part of this source: only what the
// plug-ins call. Unity receives messages; here each one is logged under tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** The activity Unity runs in; the plug-ins read it on every call. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
