package com.galnenia.avabel.plugin;

import com.galnenia.avabel.AndroidPluginUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text drawn into GL textures. A new GL surface loses what was drawn, so invalidateAll marks every
 * entry to be drawn again, and update, once a frame on the GL thread, draws the marked ones.
 * The entries are filled by the activity's native handlers.
 */
public class TextBuffer {
    static class Entry {
        int texture;
        int offsetX;
        int offsetY;
        int width;
        int height;
        int fontSize;
        String text;
        boolean isStrokeOnly;
        boolean invalid = true;
    }

    final List<Entry> mEntries = new ArrayList<Entry>();

    public synchronized void invalidateAll() {
        for (Entry entry : mEntries) {
            entry.invalid = true;
        }
    }

    public synchronized void update(GL10 gl) {
        for (Entry entry : mEntries) {
            if (entry.invalid) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, entry.texture);
                AndroidPluginUtil.CreateTextRasterDirect(GL10.GL_TEXTURE_2D, entry.offsetX, entry.offsetY,
                        entry.width, entry.height, entry.fontSize, entry.text, entry.isStrokeOnly);
                entry.invalid = false;
            }
        }
    }
}
