/*
 * Plain data holder for one effect: display and path strings, a tag list, a float weight and
 * string id, icon and color.
 */
package unnamed;

import java.util.ArrayList;

public class EffectInfo {
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("fotobeautyengine");
            nativeLoaded = true;
        } catch (Throwable e) {
            nativeLoaded = false;
        }
    }

    public String name, label, category, description, tag, source, iconPath, previewPath;
    public ArrayList<String> tags;
    public float weight;
    public String id, icon, color;

    /**
     * Only tags is created; every string stays null and weight 0.
     */
    public EffectInfo() {
        tags = new ArrayList<>();
    }
}
