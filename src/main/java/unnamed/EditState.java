/*
 * Records one edit: a title, size, makeup style, lists of item strings and float values, text
 * styling and several string ids. The copy constructor builds a second instance from an existing
 * one.
 */
package unnamed;

import android.graphics.Point;

import java.util.ArrayList;

public class EditState {
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("fotobeautyengine");
            nativeLoaded = true;
        } catch (Throwable e) {
            nativeLoaded = false;
        }
    }

    public String title;
    public Point size;
    public MakeUpType style;
    public ArrayList<String> items;
    public ArrayList<Float> values;

    public String text;
    public String fontName;
    public String color;

    public String id, name, itemName, colorId, materialId;

    /**
     * All three containers start non-null and empty; strings and style stay null.
     */
    public EditState() {
        items = new ArrayList<>();
        size = new Point();
        values = new ArrayList<>();
    }

    /**
     * The copy gets its own Point and lists, so resizing it or changing list membership leaves
     * other untouched, while the strings and Floats inside are shared. other.text must be non-null
     * or toString throws NullPointerException.
     */
    public EditState(EditState other) {
        title = other.title;

        size = new Point(other.size);
        style = other.style;

        items = new ArrayList<>(other.items);
        values = new ArrayList<>(other.values);

        text = other.text.toString();
        fontName = other.fontName;
        color = other.color;
        id = other.id;
        name = other.name;
        itemName = other.itemName;
        colorId = other.colorId;
        materialId = other.materialId;
    }
}
