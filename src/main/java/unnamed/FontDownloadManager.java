package unnamed;

/**
 * Downloads the fonts of text decorations. BROADCAST_ACTION is sent when a font has been
 * installed, so screens showing text reload it.
 */
public class FontDownloadManager {
    public static final String BROADCAST_ACTION = "com.calmedex.FONT_DOWNLOADED";
}
