package com.vallelor.xigncode;

import android.content.DialogInterface;

import com.nativeloader.NativeBridge;

// Native code binds to this class and its field by their compiled names.
class WBPopupViewer$1 implements DialogInterface.OnClickListener{

    static { NativeBridge.classesab0(2); }

	final WBPopupViewer this$0;
	
	/**
	 * this$0 is final and set only here, so each listener stays tied to one viewer.
	 */
	WBPopupViewer$1(WBPopupViewer pv){
		this$0 = pv;
	}
	

	@Override
	public native void onClick(final DialogInterface dialog, int which);
	
}
