/*
 * Holds one effect category: its group, name, icon path and description, plus the EffectParams
 * items listed under it.
 */
package unnamed;

import java.util.ArrayList;

public class CategoryInfo {
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("fotobeautyengine");
            nativeLoaded = true;
        } catch (Throwable e) {
            nativeLoaded = false;
        }
    }

    public String group;
    public String name;
    public String iconPath;
    public String description;
    public ArrayList<EffectParams> items;

    /**
     * Creates items empty so callers can add to it without a null check.
     */
    public CategoryInfo() {
        items = new ArrayList<>();
    }
}
