/*
 * Turns three string forms into a ProEditFunType: editor tags such as "proedit_filter", short
 * names such as "filter", and exact enum constant names. Every lookup falls back to ProEdit_None
 * for text it does not know instead of failing. Switching on a null String throws
 * NullPointerException in the first two lookups.
 */
package com.brinedor.fotoproedit.model;

import static com.brinedor.fotoproedit.model.ProEditHelpr.ProEditFunType.*;

public class ProEditHelpr {
    /**
     * Tag names do not mirror the constant names: "proedit_text" gives ProEdit_Font and
     * "proedit_sticker" gives ProEdit_Sketch.
     */
    public static ProEditFunType fromProEditTag(String tag) {
        ProEditFunType type;
        switch (tag) {
            case "proedit_scene":
                type = ProEdit_Scene;
                break;
            case "proedit_filter":
                type = ProEdit_Filter;
                break;
            case "proedit_text":
                type = ProEdit_Font;
                break;
            case "proedit_edit":
                type = ProEdit_Edit;
                break;
            case "proedit_sticker":
                type = ProEdit_Sketch;
                break;
            case "proedit_mosaic":
                type = ProEdit_Mosaic;

                break;
            case "proedit_arttext":
                type = ProEdit_Zimu;
                break;
            case "proedit_funtext":
                type = ProEdit_Wordinword;
                break;
            case "proedit_adjust":
                type = ProEdit_Adjust;
                break;
            case "proedit_frame":
                type = ProEdit_Frame;
                break;
            // "proedit_lightpen" and "proedit_tiltshift" give ProEdit_None, the same result as an
            // unknown tag; neither table here returns ProEdit_Light or ProEdit_Border.
            case "proedit_lightpen":
                type = ProEdit_None;
                break;
            case "proedit_stretch":
                type = ProEdit_Stretch;
                break;
            case "proedit_slimbody":
                type = ProEdit_SlimBody;
                break;
            case "proedit_tiltshift":
                type = ProEdit_None;
                break;
            case "proedit_draw":
                type = ProEdit_Draw;
                break;
            case "proedit_tagtag":
                type = ProEdit_Tag;
                break;
            default:
                type = ProEdit_None;
                break;
        }
        return type;
    }

    /**
     * Matching is exact and case-sensitive, so "Filter" falls to the default; the spelling "sence"
     * is the key that selects ProEdit_Scene.
     */
    public static ProEditFunType fromShortName(String shortString) {

        ProEditFunType type;

        switch (shortString) {
            case "sence":
                type = ProEdit_Scene;
                break;
            case "filter":
                type = ProEdit_Filter;
                break;
            case "font":
                type = ProEdit_Font;
                break;
            case "crop":
                type = ProEdit_Edit;
                break;
            case "sketch":
                type = ProEdit_Sketch;
                break;
            case "mosaic":
                type = ProEdit_Mosaic;

                break;
            case "zimu":
                type = ProEdit_Zimu;
                break;
            case "wordinword":
                type = ProEdit_Wordinword;
                break;
            case "adjust":
                type = ProEdit_Adjust;
                break;
            case "frame":
                type = ProEdit_Frame;
                break;
            case "light":
                type = ProEdit_None;
                break;
            case "stretch":
                type = ProEdit_Stretch;
                break;
            case "slim":
                type = ProEdit_SlimBody;
                break;
            // This table takes the full tag "proedit_tiltshift" rather than a short name, and maps
            // it to ProEdit_None like the default case.
            case "proedit_tiltshift":
                type = ProEdit_None;
                break;
            case "draw":
                type = ProEdit_Draw;
                break;
            case "tag":
                type = ProEdit_Tag;
                break;
            default:
                type = ProEdit_None;
                break;
        }
        return type;
    }

    /**
     * valueOf needs the exact constant name: "ProEdit_Light" gives ProEdit_Light, while
     * "proedit_light" throws IllegalArgumentException and null throws NullPointerException, both
     * caught and turned into ProEdit_None.
     */
    public static ProEditFunType fromEnumName(String shortString) {
        ProEditFunType result;
        try {
            result = ProEditFunType.valueOf(shortString);

        } catch (Exception e) {
            result = ProEdit_None;
        }

        return result;
    }

    /**
     * ProEdit_None is the fallback result of all three lookups.
     */
    public enum ProEditFunType {
        ProEdit_None,
        ProEdit_Scene, ProEdit_Filter, ProEdit_Font, ProEdit_Edit, ProEdit_Sketch,
        ProEdit_Zimu, ProEdit_Wordinword, ProEdit_Mosaic, ProEdit_Adjust,
        ProEdit_Light, ProEdit_Stretch, ProEdit_Border, ProEdit_Draw, ProEdit_Tag, ProEdit_SlimBody, ProEdit_Frame
    }
}
