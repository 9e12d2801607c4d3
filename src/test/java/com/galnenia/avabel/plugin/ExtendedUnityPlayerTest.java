/*
 * Checks ExtendedUnityPlayer's GL callbacks against a TextBuffer. A proxy GL10 records only the
 * texture ids passed to glBindTexture, which shows which text entries were drawn without a real GL
 * context. A second test loads the activity and related classes and checks that the activity's
 * static text buffer is set.
 */
package com.galnenia.avabel.plugin;

import static org.junit.Assert.*;

import com.galnenia.avabel.ExtendedUnityPlayer;
import com.galnenia.avabel.ExtendedUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityPlayerTest {
    /**
     * The texture id also goes into the text, so each entry is told apart by id in the draw log.
     */
    private static TextBuffer.Entry entry(int texture) {
        TextBuffer.Entry entry = new TextBuffer.Entry();
        entry.texture = texture;
        entry.width = 64;
        entry.height = 32;
        entry.fontSize = 16;
        entry.text = "HP " + texture;
        return entry;
    }

    @Test
    public void newSurfaceRedrawsAllTextOnTheNextFrame() {
        TextBuffer buffer = new TextBuffer();
        buffer.mEntries.addAll(Arrays.asList(entry(5), entry(6)));
        List<Integer> drawn = new ArrayList<>();
        // Every other GL call returns null. That works only while the player calls GL methods
        // returning void or objects; a method returning a primitive would throw.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
            // args[0] is the texture target and args[1] the texture id.
            if (method.getName().equals("glBindTexture")) drawn.add((Integer) args[1]);
            return null;
        });
        ExtendedUnityPlayer player = new ExtendedUnityPlayer(RuntimeEnvironment.getApplication(), buffer);
        player.onDrawFrame(gl);
        player.onDrawFrame(gl);
        // The second frame binds nothing, because both entries were already drawn once.
        assertEquals("new text is drawn once", Arrays.asList(5, 6), drawn);
        // onSurfaceCreated and onSurfaceChanged each mark every entry for redraw, so the frame
        // after each binds 5 and 6 again.
        player.onSurfaceCreated(gl, null);
        player.onDrawFrame(gl);
        player.onSurfaceChanged(gl, 640, 480);
        player.onDrawFrame(gl);
        assertEquals(Arrays.asList(5, 6, 5, 6, 5, 6), drawn);
    }

    @Test
    public void nativeClassesLoadThroughTheBridge() throws Exception {
        for (String name : new String[] {ExtendedUnityPlayerActivity.class.getName(), "com.vallelor.xigncode.XigncodeDefaultImpl",
                "com.vallelor.xigncode.WBPopupViewer", "com.vallelor.xigncode.WBPopupViewer$1"}) {
            // Passing true runs each class's static initialization; afterwards mTextBuffer must be
            // set.
            Class.forName(name, true, getClass().getClassLoader());
        }
        assertNotNull(ReflectionHelpers.getStaticField(ExtendedUnityPlayerActivity.class, "mTextBuffer"));
    }
}
