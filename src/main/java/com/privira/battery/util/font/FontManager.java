/*
 * Process-wide holder of one icon Typeface loaded from assets. init replaces it, and
 * FontIconDrawable reads it when constructed, so drawables made before init keep the default face.
 */
package com.privira.battery.util.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Holds the icon font that FontIconDrawable draws its glyphs with.
 */
public class FontManager {

    private static Typeface typeface;

    public static void init(AssetManager assets, String fontPath) {
        typeface = Typeface.createFromAsset(assets, fontPath);
    }

    /**
     * null until init ran in this process.
     */
    public static Typeface getTypeface() {
        return typeface;
    }
}
