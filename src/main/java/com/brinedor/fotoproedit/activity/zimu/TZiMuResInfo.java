/*
 * Holds one caption's settings as parsed from its folder's conf.json. parse fills the fields, with
 * their initial values as defaults, and turns the icon and image names into paths through path.
 * decode reads such a path as a file or an assets entry; the compose view uses it for backgrounds
 * and the library grid for icons.
 */
package com.brinedor.fotoproedit.activity.zimu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import com.brinedor.fotoproedit.activity.font.FontTextLabelInfo;
import com.brinedor.fotoproedit.model.FontInfo;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A caption: a background image with text labels, sized width x height in its own units. Its
 * folder's conf.json: {"id","name","icon","image","width","height","maxLength",
 * "font":{"name","displayName","size","url","isCHN"}, "labels":[{"text","frame":[l,t,r,b],
 * "textColor","strokeColor","fontSize"}]}. A bundled caption's folder is an assets path.
 */
public class TZiMuResInfo extends TResInfo {
    /**
     * An absolute path for a downloaded caption and an assets-relative one for a bundled caption.
     * It is set by parse, and TZiMuViewCell treats a caption that has it as already on the device.
     */
    public String folderPath;
    public String image;
    /**
     * width, height and maxLength keep these values when conf.json leaves them out.
     */
    public int width = 300;
    public int height = 100;
    public int maxLength = 12;
    public FontInfo fontInfo;
    public ArrayList<FontTextLabelInfo> labels = new ArrayList<FontTextLabelInfo>();

    public boolean isLocal() {
        return getResType() == EResType.ASSET;
    }

    /** The path of a file of the caption's folder. */
    public String path(String name) {
        return folderPath + "/" + name;
    }

    /** A bitmap of a caption's folder: a file, else an assets path; null when unreadable. */
    public static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        // A path that is an existing file is decoded from disk; anything else is tried as an
        // assets path.
        if (new java.io.File(path).isFile()) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            java.io.InputStream in = CalmedexApplication.context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static TZiMuResInfo parse(JSONObject conf, String folderPath, EResType type) {
        TZiMuResInfo info = new TZiMuResInfo();
        info.folderPath = folderPath;
        info.setResType(type);
        // 0 when conf.json has no id.
        info.resId = conf.optInt("id");
        info.name = conf.optString("name");
        // Defaults to icon.png and bg.png; both end up as full paths inside the caption's folder.
        info.icon = info.path(conf.optString("icon", "icon.png"));
        info.image = info.path(conf.optString("image", "bg.png"));
        info.width = conf.optInt("width", info.width);
        info.height = conf.optInt("height", info.height);
        info.maxLength = conf.optInt("maxLength", info.maxLength);
        JSONObject font = conf.optJSONObject("font");
        if (font != null) {
            info.fontInfo = new FontInfo(font.optString("name"), font.optString("displayName"));
            info.fontInfo.size = font.optString("size");
            info.fontInfo.url = font.optString("url");
            info.fontInfo.isCHN = font.optBoolean("isCHN");
            // Marked online so TCustomFontManager looks for its file in the fonts folder rather
            // than treating it as built in.
            info.fontInfo.isOnlineFont = true;
        }
        JSONArray labels = conf.optJSONArray("labels");
        // No labels array gives a caption with no labels and so no text.
        for (int i = 0; labels != null && i < labels.length(); i++) {
            JSONObject l = labels.optJSONObject(i);
            FontTextLabelInfo label = new FontTextLabelInfo();
            label.viewType = FontTextLabelInfo.TEXTBGVIEWTYPE.LABEL;
            // Without "text", textStr keeps whatever FontTextLabelInfo starts with.
            if (l.has("text")) {
                label.textStr = l.optString("text");
            }
            JSONArray f = l.optJSONArray("frame");
            // The frame is in caption units as [left, top, right, bottom], with missing entries 0;
            // without it the label covers the whole caption.
            label.viewFrame = f == null ? new Rect(0, 0, info.width, info.height)
                    : new Rect(f.optInt(0), f.optInt(1), f.optInt(2), f.optInt(3));
            // Color.parseColor throws on a malformed colour, which fails the whole parse for the
            // caller to catch.
            label.textColor = Color.parseColor(l.optString("textColor", "#FFFFFF"));
            label.strokeColor = Color.parseColor(l.optString("strokeColor", "#000000"));
            label.fontsize = l.optInt("fontSize", label.fontsize);
            info.labels.add(label);
        }
        return info;
    }
}
