package com.galronix.anaalaan.cache;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Process-wide cache of typefaces loaded from assets, keyed by font name, so each font file is
 * read once.
 */
public class ANCache {
    public static final ANCache sharedGCache = new ANCache();

    private final HashMap<String, Typeface> fontCache = new HashMap<>();

    public HashMap<String, Typeface> getFontCache() { return fontCache; }

    public void setFontCache(String name, Typeface typeface) { fontCache.put(name, typeface); }
}
