/*
 * Holds one swatch's display name and its packed int colour; until the setters run they are null
 * and 0.
 */
package unnamed;

/** A colour swatch of ColorPalette. */
public class ColorItem {
    private String name;
    private int color;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
