/*
 * A process-wide singleton, bound to the application context, that makes sure a font is on disk
 * and loaded as a Typeface. downloadFont first asks TCustomFontManager whether the font file
 * already exists. If not, it fetches the bytes with HttpRequester, writes them to a side file,
 * renames that into place and loads it. Every outcome ends in finished(), which sends the
 * broadcast on success when asked and then tells the current listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.brinedor.fotoproedit.manager.TCustomFontManager;
import com.brinedor.fotoproedit.model.FontInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the fonts of text decorations into TCustomFontManager's folder. BROADCAST_ACTION is
 * sent when a font has been installed, so screens showing text reload it. One listener at a time:
 * setting a listener replaces the one before.
 */
public class FontDownloadManager {
    public static final String BROADCAST_ACTION = "com.calmedex.FONT_DOWNLOADED";

    private static FontDownloadManager instance;
    private final Context context;
    private FontDownloadListener listener;

    /** The screens implement one pair of names or the other. */
    public interface FontDownloadListener {
        /**
         * These defaults chain together: onFontDownloaded forwards to onTypefaceLoaded, and
         * onFontDownloadFailed forwards to onLoadFailed. A listener that overrides either pair of
         * names is therefore reached.
         */
        default void onFontDownloaded(Typeface typeface) {
            onTypefaceLoaded(typeface);
        }

        default void onFontDownloadFailed() {
            onLoadFailed();
        }

        default void onTypefaceLoaded(Typeface typeface) {
        }

        default void onLoadFailed() {
        }
    }

    public static synchronized FontDownloadManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds on to the screen
            // that first asked for it.
            instance = new FontDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private FontDownloadManager(Context context) {
        this.context = context;
    }

    public void setDownloadListener(FontDownloadListener listener) {
        this.listener = listener;
    }

    public void setListener(FontDownloadListener listener) {
        setDownloadListener(listener);
    }

    public void download(FontInfo font, boolean notify) {
        downloadFont(font, notify);
    }

    /**
     * Fetches the font's url into its file and loads it; notify also broadcasts BROADCAST_ACTION.
     * A font already present is loaded at once.
     */
    public void downloadFont(final FontInfo font, final boolean notify) {
        final TCustomFontManager manager = TCustomFontManager.getInstance();
        if (manager.isFontExsitByFontInfo(font)) {
            finished(manager.getFontTypefaceWithFont(font), notify);
            return;
        }
        // With no url there is nothing to fetch, so a failure is reported and no broadcast is
        // sent.
        if (font == null || font.url == null || font.url.length() == 0) {
            finished(null, false);
            return;
        }
        new HttpRequester().getBytes(context, font.url, new ByteResponseHandler() {
            public void onStart() {
            }

            public void onProgress(long total, long current) {
            }

            public void onFailure(int statusCode, String message) {
                finished(null, false);
            }

            public void onSuccess(int statusCode, byte[] body) {
                File file = manager.getFontFile(font);
                // Writing to a .part file first means a failed write never leaves a half file
                // under the real name, which the existence check would later accept. The side file
                // is deleted on error.
                File part = new File(file.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(body);
                } catch (Exception e) {
                    part.delete();
                    finished(null, false);
                    return;
                }
                part.renameTo(file);
                Typeface typeface = manager.getFontTypefaceWithFont(font);
                // A file that cannot be loaded as a typeface is deleted, so the next call
                // downloads it again. Only a font that loads is registered with addFont.
                if (typeface == null) {
                    file.delete();
                } else {
                    manager.addFont(font);
                }
                finished(typeface, notify);
            }
        });
    }

    private void finished(Typeface typeface, boolean notify) {
        // The listener is read once into a local, so a single outcome reaches one object even if
        // setDownloadListener replaces it meanwhile.
        FontDownloadListener l = listener;
        if (typeface == null) {
            if (l != null) {
                l.onFontDownloadFailed();
            }
            return;
        }
        // The broadcast goes out only on success with notify set; a failure never broadcasts.
        if (notify) {
            context.sendBroadcast(new Intent(BROADCAST_ACTION));
        }
        if (l != null) {
            l.onFontDownloaded(typeface);
        }
    }
}
