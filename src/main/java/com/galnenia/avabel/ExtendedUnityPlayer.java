/*
 * Unity player that also acts as the OpenGL renderer and forwards surface events to a TextBuffer.
 * It calls invalidateAll when the surface is created or resized and update on every drawn frame.
 */
package com.galnenia.avabel;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galnenia.avabel.plugin.TextBuffer;
import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ExtendedUnityPlayer extends UnityPlayer 
        implements GLSurfaceView.Renderer {
	private TextBuffer mTextBuffer;

    public ExtendedUnityPlayer(Context context, TextBuffer textBuffer) {
        super(context);
        mTextBuffer = textBuffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A newly created surface can come with a new EGL context, which loses earlier GL
        // resources.
        mTextBuffer.invalidateAll();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread once per frame.
        mTextBuffer.update(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mTextBuffer.invalidateAll();
    }
}
