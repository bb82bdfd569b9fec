package com.brinedor.fotoproedit.model;

import android.graphics.Typeface;

/**
 * A font of the text tools. A built-in font is a system family (fontName "serif", "monospace"...);
 * a Chinese or online font is a file fontName that is downloaded from url before use.
 */
public class FontInfo {
    public String fontName;
    public String displayName;
    /** Download size as shown to the user, e.g. "1.2M". */
    public String size = "";
    public String url;
    public boolean isCHN;
    public boolean isOnlineFont;

    public FontInfo() {
    }

    public FontInfo(String fontName, String displayName) {
        this.fontName = fontName;
        this.displayName = displayName;
    }

    /** The built-in font's typeface. */
    public Typeface getNormalFontTypeface() {
        return fontName == null ? Typeface.DEFAULT : Typeface.create(fontName, Typeface.NORMAL);
    }
}
