/*
 * Renders one line of text into white, anti-aliased ARGB bitmaps for Unity, then either returns
 * the pixels as an int array or uploads them into a region of a GL texture; it also measures text
 * width with the same paint. Two static fields shape every paint: a typeface loaded once from an
 * asset by LoadFont and cleared by ReleaseFont, and a monospace flag set by SetMonoSpaceFont that
 * takes precedence over the loaded font. Stroke-only requests ignore both and use the default
 * typeface. Errors are swallowed, so callers get a blank bitmap, a zero-filled array or a rough
 * width instead of an exception.
 */
package com.galnenia.avabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.unity3d.player.UnityPlayer;

/**
 * AndroidPluginUtil.java
 * <pre>
 *   Android側でテキスト画像取得用ライブラリ
 * </pre>
 */
public class AndroidPluginUtil {
    /**
     * Null until LoadFont succeeds and again after ReleaseFont; IsLoadedFont only reports whether
     * it is set.
     */
    static Typeface m_typeface;
    /**
     * Holds the last SetMonoSpaceFont result, so it is true only when the value was true and the
     * probe there did not turn it off.
     */
    static boolean m_isMonoSpaceFont;

    /**
     * テクスチャへテキスト描画
     *
     * @param width        横幅
     * @param height       縦幅
     * @param fontSize     フォントサイズ
     * @param text         描画テキスト
     * @param isStrokeOnly ストロークのみ？
     */
    protected static Bitmap CreateTextBmp(int width, int height, int fontSize, String text, boolean isStrokeOnly) {

        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A fully transparent background leaves alpha only where glyphs are drawn.
        textBitmap.eraseColor(0x00000000);
        try {

            Paint paint = GetPaint(fontSize, isStrokeOnly);
            Paint.FontMetrics fm = paint.getFontMetrics();
            Canvas textCanvas = new Canvas(textBitmap);

            // 下端に詰め、文字サイズの0.8/16だけずらして描画
            float textBottom = height - (-fm.top + fm.bottom) + (fontSize * 0.8f / 16.0f);
            // drawText takes the baseline, so subtracting the negative top moves from the top of
            // the text box down to it; in the example above the baseline lands at 13.8 + 15 =
            // 28.8.
            textCanvas.drawText(text, 0, textBottom - fm.top, paint);
        } catch (Throwable e) {
        }
        return textBitmap;
    }


    /**
     * テキストラスターイメージを作成して取得
     *
     * @param width        横幅
     * @param height       縦幅
     * @param fontSize     フォントサイズ
     * @param text         描画テキスト
     * @param isStrokeOnly ストロークのみ？
     **/
    public static int[] CreateTextRaster(int width, int height, int fontSize, String text, boolean isStrokeOnly) {

        // Row-major with a stride of width, matching the getPixels call; if rendering throws, the
        // array stays all zeros.
        int[] pix = new int[width * height];
        try {

            Bitmap textBitmap = CreateTextBmp(width, height, fontSize, text, isStrokeOnly);
            textBitmap.getPixels(pix, 0, width, 0, 0, width, height);


        } catch (Throwable e) {
        }
        return pix;
    }

    /**
     * テキストラスターイメージをテクスチャに直接描画
     *
     * @param texId        テクスチャターゲット
     * @param offset_x     X軸オフセット
     * @param offset_y     Y軸オフセット
     * @param width        横幅
     * @param height       縦幅
     * @param fontSize     フォントサイズ
     * @param text         描画テキスト
     * @param isStrokeOnly ストロークのみ？
     **/
    public static void CreateTextRasterDirect(int texId, int offset_x, int offset_y, int width, int height, int fontSize, String text, boolean isStrokeOnly) {

        try {

            Bitmap textBitmap = CreateTextBmp(width, height, fontSize, text, isStrokeOnly);
            // texId is passed as the GL target argument, so the texture bound to that target
            // receives the pixels at the given offsets; a GL context must be current on the
            // calling thread.
            GLUtils.texSubImage2D(texId, 0, offset_x, offset_y, textBitmap);

        } catch (Throwable e) {
        }
    }

    /**
     * ペイント作成処理
     *
     * @param fontSize     フォントサイズ
     * @param isStrokeOnly ストロークのみ？
     */
    private static Paint GetPaint(int fontSize, boolean isStrokeOnly) {

        Paint paint = new Paint();
        try {

            paint.setTextSize(fontSize);
            // Fill plus the default stroke width; there is no stroke-only style here, and
            // isStrokeOnly only changes the typeface choice below.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setARGB(255, 255, 255, 255);
            paint.setAntiAlias(true);
            // Stroke-only paints keep the default typeface whatever the font settings are.
            if (!isStrokeOnly) {
                if (m_isMonoSpaceFont) {

                    paint.setTypeface(Typeface.MONOSPACE);
                } else if (m_typeface != null) {

                    paint.setTypeface(m_typeface);
                }
            }

        } catch (Throwable e) {
        }
        return paint;
    }

    /**
     * フォントロードを完了しているか？
     *
     * @return true=ロード完了
     */
    public static boolean IsLoadedFont() {

        return m_typeface != null;
    }

    /**
     * フォントをロード
     *
     * @param filePath ttfパス
     */
    public static void LoadFont(String filePath) {

        // Once a typeface is loaded, later calls do nothing until ReleaseFont clears it, even when
        // a different path is passed.
        if (m_typeface != null) return;
        if (filePath != null && filePath != "") {

            Context context = UnityPlayer.currentActivity;
            try {

                // If the asset fails to load, the exception is dropped and m_typeface stays null,
                // so IsLoadedFont keeps returning false.
                m_typeface = Typeface.createFromAsset(context.getAssets(), filePath);
            } catch (Exception e) {
            }
        }
    }

    /**
     * テキストサイズを測定
     *
     * @param text         テキスト
     * @param fontSize     フォントサイズ
     * @param isStrokeOnly ストロークのみ？
     * @return 幅
     */
    public static float MeasureText(String text, int fontSize, boolean isStrokeOnly) {

        if (text == null) return 0.0f;

        // Rough fallback of one fontSize per character, for example "abc" at size 20 gives 60; it
        // is returned only if building or measuring the paint throws.
        float length = text.length() * fontSize;
        try {

            Paint paint = GetPaint(fontSize, isStrokeOnly);
            length = paint.measureText(text);
        } catch (Throwable e) {
        }
        return length;
    }

    /**
     * フォントデータのリリース
     */
    public static void ReleaseFont() {

        if (m_typeface != null) {

            m_typeface = null;
        }
    }

    /**
     * システムフォントを等幅にするかどうかの設定
     *
     * @param value 設定値
     * @return 等幅フォントを使うか
     */
    public static boolean SetMonoSpaceFont(boolean value) {
        m_isMonoSpaceFont = value;
        if (m_isMonoSpaceFont) {
            try {
                Paint paint = new Paint();
                paint.setTextSize(16);
                paint.setStyle(Paint.Style.STROKE);
                paint.setARGB(255, 255, 255, 255);
                paint.setAntiAlias(true);
                paint.setTypeface(Typeface.MONOSPACE);
                // In a monospaced face "i" and "M" have equal advance widths; if they differ, the
                // flag is turned off and false is returned, but an exception during the probe
                // leaves the requested value in place.
                m_isMonoSpaceFont = paint.measureText("i") == paint.measureText("M");
            } catch (Throwable e) {
            }
        }
        return m_isMonoSpaceFont;
    }
}
