/*
 * Converts online resource types to and from their upper-case names, and checks whether a resource
 * is already stored locally. typeToString and stringToType handle the same fifteen names, so a
 * round trip through them returns the same constant for any of those types. isResExisted chooses
 * the local manager that matches the type and looks the resource up by its resId. typeName is a
 * second entry point to typeToString.
 */
package unnamed;

import com.brinedor.fotoproedit.activity.font.FontTextManager;
import com.brinedor.fotoproedit.activity.tagtag.TTagManager;
import com.brinedor.fotoproedit.activity.zimu.TZiMuInfoManager;
import com.brinedor.sketch.helpr.TTieZhiInfoManager;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.piprender.ESceneMode;

public class OnlineResTypes {

    /** 枚举类型转化成string */
    public static String typeToString(EOnlineResType aType) {
        // A constant that has no case here goes through default and is reported as "PIP_SCENE".
        String str = "PIP_SCENE";
        // A null aType throws NullPointerException at this switch.
        switch (aType) {
            case PIP_SCENE:
                str = "PIP_SCENE";
                break;
            case PIP_SCENE2:
                str = "PIP_SCENE2";
                break;
            case LIGHT_FILTER:
                str = "LIGHT_FILTER";
                break;
            case FILTER_FRAME:
                str = "FILTER_FRAME";
                break;
            case FREE_COLLAGE_STYLE:
                str = "FREE_COLLAGE_STYLE";
                break;
            case GIF_EFFECT:
                str = "GIF_EFFECT";
                break;
            case MAG_MASK_INFO:
                str = "MAG_MASK_INFO";
                break;
            case FREE_RECT_COLLAGE_STYLE:
                str = "FREE_RECT_COLLAGE_STYLE";
                break;
            case BORDER:
                str = "BORDER";
                break;
            case TIEZHI:
                str = "TIEZHI";
                break;
            case ZIMU:
                str = "ZIMU";
                break;
            case TEXT:
                str = "TEXT";
                break;
            case TAG:
                str = "TAG";
                break;
            case MOSAIC:
                str = "MOSAIC";
                break;
            case COMMON_FILTER:
                str = "COMMON_FILTER";
                break;
            default:
                break;
        }

        return str;
    }

    /** string转化成枚举类型 */
    public static EOnlineResType stringToType(String typeName) {
        // Matching ignores case, so "mosaic" gives MOSAIC. A name that matches nothing, such as
        // "foo", falls back to PIP_SCENE.
        EOnlineResType type = EOnlineResType.PIP_SCENE;
        // A null typeName throws NullPointerException on this call.
        if (typeName.equalsIgnoreCase("PIP_SCENE")) {
            type = EOnlineResType.PIP_SCENE;
        } else if (typeName.equalsIgnoreCase("PIP_SCENE2")) {
            type = EOnlineResType.PIP_SCENE2;
        } else if (typeName.equalsIgnoreCase("LIGHT_FILTER")) {
            type = EOnlineResType.LIGHT_FILTER;
        } else if (typeName.equalsIgnoreCase("FILTER_FRAME")) {
            type = EOnlineResType.FILTER_FRAME;
        } else if (typeName.equalsIgnoreCase("FREE_COLLAGE_STYLE")) {
            type = EOnlineResType.FREE_COLLAGE_STYLE;
        } else if (typeName.equalsIgnoreCase("GIF_EFFECT")) {
            type = EOnlineResType.GIF_EFFECT;
        } else if (typeName.equalsIgnoreCase("MAG_MASK_INFO")) {
            type = EOnlineResType.MAG_MASK_INFO;
        } else if (typeName.equalsIgnoreCase("FREE_RECT_COLLAGE_STYLE")) {
            type = EOnlineResType.FREE_RECT_COLLAGE_STYLE;
        } else if (typeName.equalsIgnoreCase("BORDER")) {
            type = EOnlineResType.BORDER;
        } else if (typeName.equalsIgnoreCase("TIEZHI")) {
            type = EOnlineResType.TIEZHI;
        } else if (typeName.equalsIgnoreCase("ZIMU")) {
            type = EOnlineResType.ZIMU;
        } else if (typeName.equalsIgnoreCase("TEXT")) {
            type = EOnlineResType.TEXT;
        } else if (typeName.equalsIgnoreCase("TAG")) {
            type = EOnlineResType.TAG;
        } else if (typeName.equalsIgnoreCase("MOSAIC")) {
            type = EOnlineResType.MOSAIC;
        } else if (typeName.equalsIgnoreCase("COMMON_FILTER")) {
            type = EOnlineResType.COMMON_FILTER;
        }

        return type;
    }


    public static boolean isResExisted(TResInfo info, EOnlineResType type) {
        // A null info gives false. So do PIP_SCENE2, FILTER_FRAME, GIF_EFFECT, MOSAIC and
        // COMMON_FILTER, because none of them has a branch below.
        boolean existed = false;
        if (info != null) {
            if (type == EOnlineResType.PIP_SCENE) {
                // PIP scenes are looked up only in SCENE_MODE1.
                existed = ResourceManager.getInstance().getPipResourceManager().isExistedByResId(info.resId, ESceneMode.SCENE_MODE1);
            } else if (type == EOnlineResType.LIGHT_FILTER) {
                existed = ResourceManager.getInstance().getLightingFilterManager().isExistInfoByResId(info.resId);
            } else if (type == EOnlineResType.BORDER) {
                existed = ResourceManager.getInstance().getBorderManager().isExistInfoByResId(info.resId);
            } else if (type == EOnlineResType.FREE_COLLAGE_STYLE) {
                existed = ResourceManager.getInstance().getFreeComposeStyleManager().isExistInfoByResId(info.resId);
            } else if (type == EOnlineResType.FREE_RECT_COLLAGE_STYLE) {
                existed = ResourceManager.getInstance().getRectStyleManager().isExistInfoByResId(info.resId);
            } else if (type == EOnlineResType.TIEZHI) {
                existed = TTieZhiInfoManager.getInstance().isInfoExistById(info.resId);
            } else if (type == EOnlineResType.ZIMU) {
                existed = TZiMuInfoManager.getInstance().isInfoExistById(info.resId);
            } else if (type == EOnlineResType.TEXT) {
                existed = FontTextManager.instance().isExitById(info.resId);
            } else if (type == EOnlineResType.TAG) {
                existed = TTagManager.instance().isExitById(info.resId);
            } else if (type == EOnlineResType.MAG_MASK_INFO) {
                existed = ResourceManager.getInstance().getMagMaskManager().isExistedByResId(info.resId);
            }
        }

        return existed;
    }


    /**
     * Returns exactly what typeToString returns for the same type.
     */
    public static String typeName(EOnlineResType aType) {
        return typeToString(aType);
    }
}
