package com.brinedor.fotoproedit.manager;

import android.graphics.Typeface;

import com.brinedor.fotoproedit.model.FontInfo;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of the text tools: the built-in families, and the downloadable fonts met so far, whose
 * files live in files/fonts/.
 */
public class TCustomFontManager {
    private static TCustomFontManager instance;
    private final List<FontInfo> fonts = new ArrayList<FontInfo>();

    public static synchronized TCustomFontManager getInstance() {
        if (instance == null) {
            instance = new TCustomFontManager();
        }
        return instance;
    }

    private TCustomFontManager() {
        fonts.add(new FontInfo("sans-serif", "Sans"));
        fonts.add(new FontInfo("serif", "Serif"));
        fonts.add(new FontInfo("monospace", "Mono"));
    }

    public static File getFontDir() {
        File dir = new File(CalmedexApplication.context.getFilesDir(), "fonts");
        dir.mkdirs();
        return dir;
    }

    public File getFontFile(FontInfo info) {
        return new File(getFontDir(), info.fontName);
    }

    public boolean isFontExsitByFontInfo(FontInfo info) {
        if (info == null || info.fontName == null) {
            return false;
        }
        if (!info.isCHN && !info.isOnlineFont) {
            return true;
        }
        return getFontFile(info).length() > 0;
    }

    /** The typeface of a font present here; null when its file is missing or unreadable. */
    public Typeface getFontTypefaceWithFont(FontInfo info) {
        if (info == null) {
            return null;
        }
        if (!info.isCHN && !info.isOnlineFont) {
            return info.getNormalFontTypeface();
        }
        if (!isFontExsitByFontInfo(info)) {
            return null;
        }
        try {
            return Typeface.createFromFile(getFontFile(info));
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes a downloadable font known to the font lists (once per file name). */
    public synchronized void addFont(FontInfo info) {
        if (info == null || info.fontName == null) {
            return;
        }
        for (FontInfo f : fonts) {
            if (info.fontName.equals(f.fontName)) {
                return;
            }
        }
        fonts.add(info);
    }

    public synchronized List<FontInfo> getFontInfos() {
        return new ArrayList<FontInfo>(fonts);
    }
}
