/*
 * Builds the app's built-in list of 64 ColorItem entries. Each entry is named by its 1-based
 * position as a string and given a fixed int colour. createDefaultColors calls createColor once
 * per entry, so both methods shape the same ColorItem fields. Nothing is cached: each call builds
 * new objects.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {
    /**
     * Returns a new ArrayList on every call, so a caller can add, remove or reorder entries
     * without affecting the lists returned to other callers.
     */
    public static List<ColorItem> createDefaultColors() {
        List<ColorItem> colors = new ArrayList<>();
        // Element order is insertion order, and the name always equals the index plus one: element
        // 0 is "1" and element 63 is "64". Code that looks entries up by name depends on this
        // numbering.
        colors.add(createColor("1", 0xFFFFFFFF, ""));
        colors.add(createColor("2", 0xffe5e5e7, ""));
        colors.add(createColor("3", 0xffc1c6ca, ""));
        colors.add(createColor("4", 0xff9da1a4, ""));
        // Every literal here has 0xff as its top byte, and any hex int literal with its top bit
        // set is negative in Java. For example, 0xFFFFFFFF equals -1 and 0xff000000 equals
        // -16777216, so stored colours should be compared as ints, not as unsigned values.
        colors.add(createColor("5", 0xff000000, ""));

        colors.add(createColor("6", 0xffd3ccc6, ""));
        colors.add(createColor("7", 0xffb3adac, ""));
        colors.add(createColor("8", 0xffa68f87, ""));
        colors.add(createColor("9", 0xff928179, ""));
        colors.add(createColor("10", 0xffb38c6f, ""));
        colors.add(createColor("11", 0xff6f4b3d, ""));

        colors.add(createColor("12", 0xffe5e6fa, ""));
        colors.add(createColor("13", 0xffd0c0d7, ""));
        colors.add(createColor("14", 0xffcca6bf, ""));
        colors.add(createColor("15", 0xffa69abe, ""));
        colors.add(createColor("16", 0xffa37bb8, ""));
        colors.add(createColor("17", 0xffcd77fe, ""));
        colors.add(createColor("18", 0xffbc54ef, ""));
        colors.add(createColor("19", 0xff986ef2, ""));

        colors.add(createColor("20", 0xffebf7f7, ""));
        colors.add(createColor("21", 0xffc1e4e8, ""));
        colors.add(createColor("22", 0xffa7eee6, ""));
        colors.add(createColor("23", 0xffa0d8ef, ""));
        colors.add(createColor("24", 0xff84a2d4, ""));
        colors.add(createColor("25", 0xff27caff, ""));
        colors.add(createColor("26", 0xff1673ff, ""));
        colors.add(createColor("27", 0xff1d50a3, ""));

        colors.add(createColor("28", 0xffe0ebaf, ""));
        colors.add(createColor("29", 0xffc8dc69, ""));
        colors.add(createColor("30", 0xffabcf53, ""));
        colors.add(createColor("31", 0xff93ca76, ""));
        colors.add(createColor("32", 0xff19d2b2, ""));
        colors.add(createColor("33", 0xff00a597, ""));
        colors.add(createColor("34", 0xff00a381, ""));
        colors.add(createColor("35", 0xff006e55, ""));

        colors.add(createColor("36", 0xfff2f3b1, ""));
        colors.add(createColor("37", 0xfff9e58c, ""));
        colors.add(createColor("38", 0xfffcd675, ""));
        colors.add(createColor("39", 0xfff6b978, ""));

        colors.add(createColor("40", 0xfff6ac94, ""));
        colors.add(createColor("41", 0xfffc9314, ""));
        colors.add(createColor("42", 0xffef7800, ""));
        colors.add(createColor("43", 0xffed6801, ""));

        colors.add(createColor("44", 0xffeb5606, ""));
        colors.add(createColor("45", 0xfff7511a, ""));
        colors.add(createColor("46", 0xffffeb01, ""));
        colors.add(createColor("47", 0xffffd900, ""));

        colors.add(createColor("48", 0xfff7b500, ""));
        colors.add(createColor("49", 0xffe0aa12, ""));
        colors.add(createColor("50", 0xfffeeff2, ""));
        colors.add(createColor("51", 0xfff7d5d3, ""));

        colors.add(createColor("52", 0xfff8beba, ""));
        colors.add(createColor("53", 0xfff2a0a2, ""));
        colors.add(createColor("54", 0xffe597b1, ""));
        colors.add(createColor("55", 0xffef827d, ""));

        colors.add(createColor("56", 0xffeb6d71, ""));
        colors.add(createColor("57", 0xffeb6fa5, ""));
        colors.add(createColor("58", 0xffe95295, ""));
        colors.add(createColor("59", 0xfffe4f88, ""));

        colors.add(createColor("60", 0xffe85464, ""));
        colors.add(createColor("61", 0xffe80030, ""));
        colors.add(createColor("62", 0xffff0000, ""));
        colors.add(createColor("63", 0xffa52141, ""));
        colors.add(createColor("64", 0xffb90000, ""));
        // 64 entries in all; the blank lines between groups have no effect on the list.
        return colors;
    }

    /**
     * Sets only the name and colour of a new ColorItem; the localPath argument is not read by this
     * body.
     */
    public static ColorItem createColor(String id, int color, String localPath) {
        ColorItem item = new ColorItem();
        item.setName(id);
        item.setColor(color);
        return item;
    }
}
