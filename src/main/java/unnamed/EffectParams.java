/*
 * Carries the settings of one effect: type, file paths, text and color, strength and alpha, tone
 * and skin adjustments, a list of EditState layers, a scale, and localized titles and
 * descriptions. The copy constructor builds a second instance from an existing one.
 */
package unnamed;

import java.util.ArrayList;

public class EffectParams implements Cloneable {
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("fotobeautyengine");
            nativeLoaded = true;
        } catch (Throwable e) {
            nativeLoaded = false;
        }
    }

    public int type;
    public String name;
    public String path;
    public String previewPath;
    public String text;
    public String color;
    public float strength;
    public float alpha;
    public float brightness;
    public float contrast;
    public float saturation;
    public float hue;
    public float smooth;
    public float whiten;
    public float sharpen;
    public float redden;

    public ArrayList<EditState> layers;

    public boolean enabled = false;

    public float scale = 1.0f;
    public String icon, cnTitle, twTitle, enTitle, iconPath;
    public String description, primaryLocaleDescription, secondaryLocaleDescription;

    /**
     * Strength starts at 1.0 and scale at 1.0 from its initialiser; the other floats start at 0
     * and strings at null.
     */
    public EffectParams() {
        layers = new ArrayList<>();
        strength = 1.0f;
    }

    /**
     * other must have non-null name, path, previewPath, text and color, since each is copied
     * through toString and a null throws NullPointerException. layers becomes a new list holding
     * the same EditState objects, so adding or removing layers on the copy leaves other alone, but
     * editing a shared layer affects both.
     */
    public EffectParams(EffectParams other) {
        type = other.type;
        name = other.name.toString();
        path = other.path.toString();
        previewPath = other.previewPath.toString();
        text = other.text.toString();
        strength = other.strength;
        alpha = other.alpha;
        layers = new ArrayList<>(other.layers);
        color = other.color.toString();
        brightness = other.brightness;
        contrast = other.contrast;
        saturation = other.saturation;
        hue = other.hue;
        smooth = other.smooth;
        whiten = other.whiten;
        sharpen = other.sharpen;
        redden = other.redden;
        scale = other.scale;
        icon = other.icon;
        cnTitle = other.cnTitle;
        twTitle = other.twTitle;
        enTitle = other.enTitle;
        iconPath = other.iconPath;
        description = other.description;
        primaryLocaleDescription = other.primaryLocaleDescription;
        secondaryLocaleDescription = other.secondaryLocaleDescription;
    }

}
