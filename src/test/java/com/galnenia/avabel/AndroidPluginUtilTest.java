/*
 * Tests the text helpers that draw and measure strings for textures. The font state they use is
 * static, so tearDown releases any loaded font and turns monospace off, keeping each test from
 * seeing the previous one's font.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidPluginUtilTest {
    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
    }

    @After
    public void tearDown() {
        AndroidPluginUtil.ReleaseFont();
        AndroidPluginUtil.SetMonoSpaceFont(false);
    }

    /**
     * Counts nonzero pixels; an empty string must give 0, so the raster's background is all zeros.
     */
    private static int setPixels(int[] raster) {
        int count = 0;
        for (int pixel : raster) {
            if (pixel != 0) count++;
        }
        return count;
    }

    @Test
    public void rasterHoldsTheGlyphsOnly() {
        // The raster is one int per pixel, 64 × 32 = 2048 entries.
        int[] raster = AndroidPluginUtil.CreateTextRaster(64, 32, 16, "Ab", false);
        assertEquals(64 * 32, raster.length);
        assertTrue(setPixels(raster) > 0);
        assertEquals(0, setPixels(AndroidPluginUtil.CreateTextRaster(64, 32, 16, "", false)));
    }

    @Test
    public void measureTextGrowsWithTextAndSize() {
        float two = AndroidPluginUtil.MeasureText("Ab", 16, false);
        assertTrue(two > 0);
        assertTrue(AndroidPluginUtil.MeasureText("AbAb", 16, false) > two);
        assertTrue(AndroidPluginUtil.MeasureText("Ab", 32, false) > two);
        // Null text measures as 0 instead of throwing.
        assertEquals(0f, AndroidPluginUtil.MeasureText(null, 16, false), 0f);
    }

    @Test
    public void monoSpaceFontGivesEveryGlyphOneWidth() {
        // SetMonoSpaceFont returns true after turning monospace on and false after turning it off.
        assertTrue(AndroidPluginUtil.SetMonoSpaceFont(true));
        // Narrow and wide glyphs measure the same within 0.01 once monospace is on.
        assertEquals(AndroidPluginUtil.MeasureText("iiii", 16, false), AndroidPluginUtil.MeasureText("MMMM", 16, false), 0.01f);
        assertFalse(AndroidPluginUtil.SetMonoSpaceFont(false));
    }

    @Test
    public void fontLoadsFromAnAssetUntilReleased() {
        // A missing asset leaves no font loaded and raises nothing.
        AndroidPluginUtil.LoadFont("fonts/missing.ttf");
        assertFalse(AndroidPluginUtil.IsLoadedFont());
        AndroidPluginUtil.LoadFont("fonts/DejaVuSansMono.ttf");
        assertTrue(AndroidPluginUtil.IsLoadedFont());
        // The loaded font is monospaced, so text drawn with it is too.
        assertEquals(AndroidPluginUtil.MeasureText("iiii", 16, false), AndroidPluginUtil.MeasureText("MMMM", 16, false), 0.01f);
        AndroidPluginUtil.ReleaseFont();
        assertFalse(AndroidPluginUtil.IsLoadedFont());
    }
}
