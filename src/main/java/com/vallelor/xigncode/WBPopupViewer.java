/*
 * Holds a context, an integer code and a message for a Runnable whose run body is native; the
 * static block calls NativeBridge when the class loads.
 */
package com.vallelor.xigncode;

import android.content.Context;

import com.nativeloader.NativeBridge;

class WBPopupViewer implements Runnable{

    static { NativeBridge.classesab0(4); }

	protected int mCode;
	protected String mMessage;
	protected Context mContext;
	
	WBPopupViewer(Context context, int code, String message){
		this.mCode     = code;
		this.mContext  = context;
		this.mMessage  = message;
	}
	

	@Override
	public native void run();

	
	
}
