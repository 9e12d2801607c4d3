/*
 * Receives callbacks from XigncodeClientSystem (sending a byte buffer as a packet, logging, and
 * reporting a detected hack with a code and detail) and Android activity lifecycle events, with
 * every method implemented natively. Java declares only the state: a current activity, a list of
 * activities and a static instance slot.
 */
package com.vallelor.xigncode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nativeloader.NativeBridge;

import java.util.ArrayList;
import java.util.List;

public class XigncodeDefaultImpl implements XigncodeClientSystem.Callback,Application.ActivityLifecycleCallbacks {

    static { NativeBridge.classesab0(17); }

    static final String LOG_TAG = "xigncode";
    
    Activity mCurrentActivity;
    List<Activity> mActivties = new ArrayList<Activity>();
    
    /**
     * Static slot for one shared instance; nothing in Java assigns it.
     */
    private static XigncodeDefaultImpl smInstance;
    
    public static native void initialize(Activity activity);
    public static native void initialize(Application application);
    
    /**
     * Private one-argument overload, separate from the public two-argument lifecycle callback.
     */
    private native void onActivityCreated(Activity activity);



    /** XigncodeClientSystem.Callback */
    @Override
    public native int SendPacket(byte[] buffer);
    @Override
    public native void OnLog(String msg);
	@Override
	public native void OnHackDetected(int code, String detail);
	
	
	/** ActivityLifecycleCallbacks */
	

	@Override
	public native void onActivityCreated(Activity activity, Bundle savedInstanceState);
	
	@Override
	public native void onActivityStarted(Activity activity);

	@Override
	public native void onActivityResumed(Activity activity);

	@Override
	public native void onActivityPaused(Activity activity);

	@Override
	public native void onActivityStopped(Activity activity);


	@Override
	public native void onActivitySaveInstanceState(Activity activity, Bundle outState);

	@Override
	public native void onActivityDestroyed(Activity activity);

	
	
}
