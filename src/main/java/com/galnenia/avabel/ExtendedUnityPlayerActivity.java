/*
 * Declares a Unity host activity that is also a GL renderer, with every lifecycle, input, renderer
 * and picture-in-picture method implemented as native code. The Java side holds only these
 * declarations, the UnityPlayer field and one shared TextBuffer. Its static initializer runs when
 * the class is loaded, before any instance exists, and is where NativeBridge.registerNatives is
 * called and the TextBuffer is created.
 */
package com.galnenia.avabel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galnenia.avabel.plugin.TextBuffer;
import com.nativeloader.NativeBridge;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ExtendedUnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents,
		GLSurfaceView.Renderer {
	/**
	 * No Java code in this class assigns it; any setup has to come from the native methods.
	 */
	protected UnityPlayer mUnityPlayer;

	private native void createChannelIfNeeded();

	private native void enterPictureInPicture();

	@Override
	protected native void onCreate(Bundle savedInstanceState);

	@Override
	protected native void onNewIntent(Intent intent);

	@Override
	protected native void onDestroy();

	//ステータス関係
	@Override
	protected native void onPause();

	@Override
	protected native void onResume();

	@Override
	protected native void onStart();

	@Override
	protected native void onStop();

	@Override
	public native void onDrawFrame(GL10 gl);

	@Override
	public native void onSurfaceChanged(GL10 gl, int width, int height);

	@Override
	public native void onSurfaceCreated(GL10 gl, EGLConfig config);

	@Override
	public native void onUnityPlayerQuitted();

	@Override
	public native void onUnityPlayerUnloaded();

	/**
	 * Static, so one buffer is shared by every instance of the activity; it is assigned only in
	 * the static block below.
	 */
	private static TextBuffer mTextBuffer;

	// 状態文字列で処理順を制御する静的初期化（ネイティブ登録とTextBuffer生成）
	static {
		// The loop picks its next step from s.hashCode() XORed with fixed constants: a matching
		// case performs one step, assigns a new s and continues, and the case holding a bare break
		// leaves the loop.
		String s = "\u06dc\u06e5\u06e5\u06d8\u06e7\u06ec\u06d7\u06e1\u06d6\u06d7\u06e2\u06da\u06e4\u06d9\u06d9\u06e5\u06d8\u06ec\u06ec\u06df\u06ec\u06e8\u06e4\u06d6\u06d6\u06e4\u06e6\u06e8\u06d8\u06df\u06e4\u06eb\u06e2\u06e4\u06d9\u06e6\u06e0\u06e6\u06d8\u06d6\u06db\u06db\u06d8\u06d8\u06e6\u06d8\u06d9\u06e5\u06e8\u06d6\u06da\u06da\u06d9\u06e1\u06d9\u06db\u06e2\u06eb";
		while (true) {
			switch (s.hashCode() ^ 0x169 ^ 0x2d9 ^ 0x2f6 ^ 0x6fe600fd) {
				case -1596455783:
					// This break only exits the switch, and the break after the switch then ends
					// the while loop.
					break;
				case -465267881:
					mTextBuffer = new TextBuffer();
					s = "\u06e5\u06e1\u06e5\u06d8\u06e2\u06ec\u06e8\u06d8\u06d8\u06e2\u06e8\u06d8\u06ec\u06d6\u06dc\u06e6\u06da\u06eb\u06d7\u06e4\u06da\u06d7\u06e4\u06da\u06e5\u06d6\u06e7\u06df\u06e7\u06e6\u06eb\u06e4\u06eb";
					continue;
				case 684678961:
					// The argument 19 is passed to NativeBridge as is.
					NativeBridge.registerNatives(19);
					s = "\u06e6\u06dc\u06dc\u06ec\u06e0\u06db\u06d6\u06e8\u06e8\u06d9\u06e8\u06ec\u06e7\u06dc\u06e6\u06ec\u06d6\u06d8\u06e2\u06d8\u06e0\u06e7\u06dc\u06e8\u06d8\u06e2\u06ec\u06e2\u06ec\u06e8\u06d6\u06d8";
					continue;
				default:
					// A hash that matches no case loops again with s unchanged.
					continue;
			}
			break;
		}
	}

	protected native String updateUnityCommandLineArguments(String cmdLine);

	//キー操作・スクリーン操作用
	@Override
	public native boolean dispatchKeyEvent(KeyEvent event);

	@Override
	public native boolean onGenericMotionEvent(MotionEvent event);

	@Override
	public native boolean onKeyDown(int keyCode, KeyEvent event);

	@Override
	public native boolean onKeyUp(int keyCode, KeyEvent event);

	@Override
	public native boolean onTouchEvent(MotionEvent event);

	//各種アラート
	@Override
	public native void onLowMemory();

	@Override
	public native void onConfigurationChanged(Configuration newConfig);

	@Override
	public native void onWindowFocusChanged(boolean hasFocus);

	@Override
	public native void onTrimMemory(int level);

	//pip
	public native boolean enablePictureInPicture();

	public native void startPictureInPicture();

	protected native boolean CheckInPictureInPictureMode();

	public native View getContentView();
}
