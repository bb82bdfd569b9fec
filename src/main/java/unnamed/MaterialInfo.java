/*
 * Describes one material: display and file strings, a font path, a position Point, a scale, a tag
 * list and string ids.
 */
package unnamed;

import android.graphics.Point;

import java.util.ArrayList;

public class MaterialInfo {
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("fotobeautyengine");
            nativeLoaded = true;
        } catch (Throwable e) {
            nativeLoaded = false;
        }
    }

    public String name;
    public String title;
    public String fileName;
    public String path;
    public String iconPath;
    public String previewPath;
    public String color;
    public String fontPath;
    public Point position;
    public float scale;
    public ArrayList<String> tags;
    public String id, icon, defaultColorId, itemName;

    /**
     * Creates position at (0, 0) and an empty tags list; scale starts at 0, not 1, and strings at
     * null.
     */
    public MaterialInfo() {
        position = new Point();
        tags = new ArrayList<>();
    }
}
