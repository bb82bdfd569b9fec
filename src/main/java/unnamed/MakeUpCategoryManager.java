/*
 * Reads the bundled makeup catalogue once into maps and lists, then serves part colours,
 * materials, one-key looks and categories from them, and builds EditState layers from catalogue
 * items. Each public getter first calls load. load marks itself loaded before parsing, so later
 * calls and nested lookups return straight away, and a failed parse is not retried. The second
 * half handles downloaded look packs under files/makeup/crazy: GroupsInfo.json lists groups and
 * items, and each installed look has a folder holding conf.json. These files are read again from
 * disk on every call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.brinedor.sketch.info.TTieZhiListInfo;
import com.calmedex.application.CalmedexApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Catalogue of the bundled makeup: named colours, per-part colour items and materials, one-key
 * looks and look categories, read once from assets/makeupres/makeup.json. Icons are asset paths
 * under makeupiconres/.
 */
public class MakeUpCategoryManager {
    /**
     * Asset path, opened through the context's AssetManager.
     */
    private static final String CONFIG = "makeupres/makeup.json";
    /** Alphas a new layer starts with; lip and contact lens layers read index 3. */
    private static final float DEFAULT_ALPHA = 0.7f;

    private static MakeUpCategoryManager instance;

    /**
     * Colour name to ARGB int, filled from the "colors" object with Color.parseColor.
     */
    private final HashMap<String, Integer> colors = new HashMap<>();
    /**
     * Per-part colour and material lists, keyed by the MakeUpType named in "parts".
     */
    private final HashMap<MakeUpType, ArrayList<EffectInfo>> partColors = new HashMap<>();
    private final HashMap<MakeUpType, ArrayList<MaterialInfo>> partMaterials = new HashMap<>();
    private final ArrayList<EffectParams> looks = new ArrayList<>();
    private final ArrayList<CategoryInfo> categories = new ArrayList<>();
    /**
     * Set before parsing starts, so a catalogue that fails half way stays partly filled and is not
     * read again.
     */
    private boolean loaded;

    public static synchronized MakeUpCategoryManager getInstance() {
        if (instance == null) {
            instance = new MakeUpCategoryManager();
        }
        return instance;
    }

    public void release() {
        // Only the shared reference is dropped. The next getInstance builds a fresh manager that
        // reads the asset again, while existing holders keep the old, already loaded object.
        synchronized (MakeUpCategoryManager.class) {
            instance = null;
        }
    }

    private synchronized void load(Context ctx) {
        if (loaded) {
            return;
        }
        // Setting this first also matters for the looks: findColorInfo calls load again while
        // parsing, and the reentrant lock plus this flag make that call return at once.
        loaded = true;
        if (ctx == null) {
            ctx = CalmedexApplication.context;
        }
        try (InputStream in = ctx.getAssets().open(CONFIG)) {
            // available() sizes the buffer. The loop stops early on end of stream, and only the n
            // bytes read are decoded.
            byte[] data = new byte[in.available()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            JSONObject root = new JSONObject(new String(data, 0, n, "UTF-8"));
            JSONObject cs = root.getJSONObject("colors");
            for (Iterator<String> it = cs.keys(); it.hasNext(); ) {
                String name = it.next();
                colors.put(name, Color.parseColor(cs.getString(name)));
            }
            JSONObject parts = root.getJSONObject("parts");
            for (Iterator<String> it = parts.keys(); it.hasNext(); ) {
                String key = it.next();
                // valueOf throws for a key that isn't a MakeUpType name; the catch below then ends
                // the whole load, so later parts, looks and categories are missing.
                MakeUpType type = MakeUpType.valueOf(key);
                JSONObject part = parts.getJSONObject(key);
                ArrayList<EffectInfo> items = new ArrayList<>();
                JSONArray arr = part.optJSONArray("colors");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    EffectInfo info = new EffectInfo();
                    info.id = o.getString("id");
                    // An item's display name defaults to its id, and its alpha defaults to 0.7.
                    info.name = o.optString("name", info.id);
                    info.icon = o.optString("icon");
                    info.color = o.getString("color");
                    info.weight = (float) o.optDouble("alpha", DEFAULT_ALPHA);
                    items.add(info);
                }
                ArrayList<MaterialInfo> materials = new ArrayList<>();
                arr = part.optJSONArray("materials");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    MaterialInfo info = new MaterialInfo();
                    info.id = o.getString("id");
                    info.name = info.id;
                    info.icon = o.optString("icon");
                    info.defaultColorId = o.optString("defaultColorId", null);
                    info.itemName = o.optString("itemName", null);
                    info.color = o.optString("color", null);
                    materials.add(info);
                }
                // Parts without "colors" or "materials" still get empty lists, so colorsOf and
                // materialsOf return the map's list for them.
                partColors.put(type, items);
                partMaterials.put(type, materials);
            }
            // Looks must come after parts: their layers look colours and materials up in the lists
            // just filled.
            JSONArray arr = root.getJSONArray("looks");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                EffectParams look = new EffectParams();
                look.name = o.getString("name");
                // The text fields not in the JSON are set to "" instead of left null.
                look.path = look.previewPath = look.text = look.color = "";
                look.icon = o.optString("icon");
                // Titles fall back in a chain: English defaults to the name, Chinese to English,
                // and the other region to Chinese.
                look.enTitle = o.optString("enTitle", look.name);
                look.cnTitle = o.optString("cnTitle", look.enTitle);
                look.twTitle = o.optString("twTitle", look.cnTitle);
                look.strength = (float) o.optDouble("strength", 1.0);
                look.scale = (float) o.optDouble("scale", 1.0);
                JSONArray ls = o.getJSONArray("layers");
                for (int j = 0; j < ls.length(); j++) {
                    JSONObject l = ls.getJSONObject(j);
                    MakeUpType type = MakeUpType.valueOf(l.getString("type"));
                    EditState state = new EditState();
                    EffectInfo c = findColorInfo(l.optString("colorId", null), type);
                    MaterialInfo m = findMaterialInfo(l.optString("materialId", null), type);
                    // A layer with a colour takes it first, and a material added after it keeps
                    // that colour. A material-only layer uses the material's own colour. A layer
                    // naming neither is still added, empty.
                    if (c != null) {
                        applyColorInfo(state, c, type, 0);
                    }
                    if (m != null) {
                        if (c != null) applyMaterialInfo(state, m, type);
                        else applyMaterialInfoOnly(state, m, type);
                    }
                    look.layers.add(state);
                }
                looks.add(look);
            }
            arr = root.optJSONArray("categories");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                CategoryInfo info = new CategoryInfo();
                info.name = o.getString("name");
                // group and iconPath default to the category name, and description to "".
                info.group = o.optString("group", info.name);
                info.iconPath = o.optString("iconPath", info.name);
                info.description = o.optString("description", "");
                categories.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Context ctx() {
        return CalmedexApplication.context;
    }

    public HashMap<String, Integer> getColors() {
        load(ctx());
        return colors;
    }

    /** The colour of a colour name, black for an unknown one. */
    public int getColorIcon(String name) {
        Integer c = getColors().get(name);
        // Callers always get an int to draw with. An unknown name gives Color.BLACK.
        return c == null ? Color.BLACK : c;
    }

    public List<CategoryInfo> loadCategories(Context ctx) {
        load(ctx);
        return categories;
    }

    public ArrayList<EffectParams> getOnekeyLooks(Context ctx) {
        load(ctx);
        return looks;
    }

    public Iterable<EffectParams> getLooks(Context ctx) {
        return getOnekeyLooks(ctx);
    }

    private ArrayList<EffectInfo> colorsOf(MakeUpType type) {
        load(ctx());
        ArrayList<EffectInfo> list = partColors.get(type);
        // A part missing from the catalogue gives a new empty list rather than null; adding to it
        // changes nothing stored.
        return list == null ? new ArrayList<EffectInfo>() : list;
    }

    private ArrayList<MaterialInfo> materialsOf(MakeUpType type) {
        load(ctx());
        ArrayList<MaterialInfo> list = partMaterials.get(type);
        return list == null ? new ArrayList<MaterialInfo>() : list;
    }

    public ArrayList<EffectInfo> getEyebrowColors() { return colorsOf(MakeUpType.EYEBROW); }
    public ArrayList<EffectInfo> getEyelashColors() { return colorsOf(MakeUpType.EYELASH); }
    public ArrayList<EffectInfo> getEyelinerColors() { return colorsOf(MakeUpType.EYELINER); }
    public ArrayList<EffectInfo> getCosmeticColors() { return colorsOf(MakeUpType.COSMETIC); }
    public ArrayList<EffectInfo> getBlusherColors() { return colorsOf(MakeUpType.BLUSHER); }
    public ArrayList<EffectInfo> getLipColors() { return colorsOf(MakeUpType.LIP); }
    public ArrayList<EffectInfo> getFoundationColors() { return colorsOf(MakeUpType.FOUNDATION); }

    public ArrayList<MaterialInfo> getEyebrowMaterials() { return materialsOf(MakeUpType.EYEBROW); }
    public ArrayList<MaterialInfo> getEyelashMaterials() { return materialsOf(MakeUpType.EYELASH); }
    public ArrayList<MaterialInfo> getEyelinerMaterials() { return materialsOf(MakeUpType.EYELINER); }
    public ArrayList<MaterialInfo> getEyeshadowMaterials() { return materialsOf(MakeUpType.EYESHADOW); }
    public ArrayList<MaterialInfo> getDoubleEyelidMaterials() { return materialsOf(MakeUpType.DOUBLE_EYELID); }
    public ArrayList<MaterialInfo> getCosmeticMaterials() { return materialsOf(MakeUpType.COSMETIC); }
    public ArrayList<MaterialInfo> getBlusherMaterials() { return materialsOf(MakeUpType.BLUSHER); }
    public ArrayList<MaterialInfo> getGlitterMaterials() { return materialsOf(MakeUpType.GLITTER); }

    /** No decorations are bundled. */
    public ArrayList<TTieZhiListInfo> getGlassesList() { return new ArrayList<>(); }
    /**
     * Each call returns a new empty list.
     */
    public ArrayList<TTieZhiListInfo> getEarDropList() { return new ArrayList<>(); }
    public ArrayList<TTieZhiListInfo> getNecklaceList() { return new ArrayList<>(); }
    public ArrayList<TTieZhiListInfo> getHeadList() { return new ArrayList<>(); }

    public EffectInfo findColorInfo(String id, MakeUpType type) {
        if (id != null) {
            for (EffectInfo info : colorsOf(type)) {
                // Matching ignores case, so "Red01" finds an item with id "red01". A null id finds
                // nothing.
                if (id.equalsIgnoreCase(info.id)) {
                    return info;
                }
            }
        }
        return null;
    }

    private MaterialInfo findMaterialInfo(String id, MakeUpType type) {
        if (id != null) {
            for (MaterialInfo info : materialsOf(type)) {
                if (id.equalsIgnoreCase(info.id)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The four values are filled only while the list is empty, so a later apply on the same layer
     * keeps the alpha of the first one.
     */
    private void start(EditState state, MakeUpType type, float alpha) {
        state.style = type;
        if (state.text == null) {
            state.text = "";
        }
        // A new layer gets four copies of the alpha, for example 0.7, 0.7, 0.7, 0.7.
        if (state.values.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                state.values.add(alpha);
            }
        }
    }

    /** Gives the layer the colour item; pattern is the lip finish (0 gloss, 1 lacquer, 2 sheer). */
    public void applyColorInfo(EditState state, EffectInfo info, MakeUpType type, int pattern) {
        // A weight of 0 or below, such as "alpha": 0 in the catalogue, falls back to 0.7.
        start(state, type, info.weight > 0 ? info.weight : DEFAULT_ALPHA);
        state.colorId = info.id;
        state.name = info.name;
        state.itemName = info.name;
        // info.color is a colour name resolved through the colour map. With "red" mapped to
        // 0xFFFF0000, the mask drops alpha and the result is "#FF0000". An unknown name gives
        // "#000000".
        state.color = String.format("#%06X", 0xFFFFFF & getColorIcon(info.color));
        // items[0] holds the colour icon path, and a material later goes to items[1].
        state.items.clear();
        state.items.add("makeupiconres/" + info.icon);
        if (type == MakeUpType.LIP) {
            // The lip finish is kept as text in title, for example pattern 1 gives "1".
            state.title = String.valueOf(pattern);
        }
    }

    /** Gives the layer the material's shape, keeping its colour. */
    public void applyMaterialInfo(EditState state, MaterialInfo info, MakeUpType type) {
        start(state, type, DEFAULT_ALPHA);
        state.materialId = info.id;
        state.id = info.id;
        // With the colour icon at items[0], the material icon goes at items[1], replacing an older
        // one. On a material-only layer the list is empty, so the icon lands at items[0].
        if (state.items.size() > 1) {
            state.items.set(1, "makeupiconres/" + info.icon);
        } else {
            state.items.add("makeupiconres/" + info.icon);
        }
    }

    /** Gives the layer the material with the material's own colour. */
    public void applyMaterialInfoOnly(EditState state, MaterialInfo info, MakeUpType type) {
        applyMaterialInfo(state, info, type);
        state.name = info.name;
        state.itemName = info.itemName;
        // Without its own colour, the material keeps whatever colour the layer already had,
        // possibly none.
        if (info.color != null) {
            state.color = String.format("#%06X", 0xFFFFFF & getColorIcon(info.color));
        }
    }

    // ---- downloaded look packs (GroupsInfo.json and one folder per look) ----

    /** Root of the downloaded makeup data, ending in '/'. */
    public String getRootPath() {
        return ctx().getFilesDir().getAbsolutePath() + "/makeup/";
    }

    /** Folder of GroupsInfo.json and of the looks (<tag>/<nameCn>/), ending in '/'. */
    public String getSavePath() {
        return getRootPath() + "crazy/";
    }

    public boolean isFileDownloaded(String name) {
        return new java.io.File(getSavePath(), name).isFile();
    }

    private String lookDir(PackItem item) {
        // For tag "daily" and nameCn "x" this is files/makeup/crazy/daily/x/.
        return getSavePath() + item.getTag() + "/" + item.getNameCn() + "/";
    }

    /** A look is installed once its folder holds conf.json. */
    public boolean isItemDownloaded(PackItem item) {
        return new java.io.File(lookDir(item), "conf.json").isFile();
    }

    public boolean isConfigDownloaded(PackItem item) {
        // This path sits under makeup/makeupconfig, not under crazy/, and is the look's PNG named
        // after nameCn.
        return new java.io.File(getRootPath() + "makeupconfig/" + item.getTag() + "/" + item.getNameCn() + "/" + item.getNameCn() + ".png").isFile();
    }

    /** The groups of the saved GroupsInfo.json ({"groups": [...]}), empty when there is none. */
    public ArrayList<PackCategory> getPackCategories() {
        ArrayList<PackCategory> list = new ArrayList<>();
        try {
            // A missing file, bad JSON or a missing "groups" array is caught and gives an empty
            // list. A failure part way through keeps the groups read so far.
            JSONArray arr = new JSONObject(readText(new java.io.File(getSavePath(), "GroupsInfo.json"))).getJSONArray("groups");
            for (int i = 0; i < arr.length(); i++) {
                list.add(PackCategory.fromJson(arr.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<PackCategory> getCategories() {
        return getPackCategories();
    }

    public PackCategory getCategory(int id) {
        // Each call reads GroupsInfo.json again and searches it in order, so the first group with
        // the id wins.
        for (PackCategory c : getPackCategories()) {
            if (c.getId() == id) {
                return c;
            }
        }
        return null;
    }

    /** The items of the group with this id; empty for an unknown group. */
    public ArrayList<PackItem> getItems(int groupId) {
        PackCategory c = getCategory(groupId);
        // An unknown group gives a new empty list rather than null.
        return c == null ? new ArrayList<PackItem>() : c.getItems();
    }

    public ArrayList<PackItem> getItemsByGroup(int groupId) {
        return getItems(groupId);
    }

    /**
     * Reads an installed look's conf.json: {"strength", "alpha" (face strength), "layers": [{"type"
     * (a MakeUpType name), "color" ("#RRGGBB"), "alpha"}]}. Null when the look isn't installed.
     */
    public EffectParams loadLook(PackItem item) throws Exception {
        java.io.File conf = new java.io.File(lookDir(item), "conf.json");
        if (!conf.isFile()) {
            return null;
        }
        // Unlike the catalogue reader, errors here are thrown to the caller, for example a missing
        // "layers" array or an unknown layer type.
        JSONObject o = new JSONObject(readText(conf));
        EffectParams look = new EffectParams();
        look.name = item.getNameCn();
        look.enTitle = item.getNameEn();
        look.strength = (float) o.optDouble("strength", 1.0);
        // The face strength defaults to 0.6, and each layer's alpha to 0.7.
        look.alpha = (float) o.optDouble("alpha", 0.6);
        JSONArray ls = o.getJSONArray("layers");
        for (int i = 0; i < ls.length(); i++) {
            JSONObject l = ls.getJSONObject(i);
            EditState state = new EditState();
            start(state, MakeUpType.valueOf(l.getString("type")), (float) l.optDouble("alpha", DEFAULT_ALPHA));
            // The colour is kept as the text found in the file, with no check of its "#RRGGBB"
            // form.
            state.color = l.getString("color");
            state.name = state.itemName = look.name;
            look.layers.add(state);
        }
        return look;
    }

    private static String readText(java.io.File f) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Where downloaded catalogue files (GroupsInfo.json, colors.json) go. */
    public String getDownloadDir() {
        // The folder is created on every call, so callers can write into the returned path at
        // once.
        new java.io.File(getSavePath()).mkdirs();
        return getSavePath();
    }

    public boolean hasConfig(String name) {
        return new java.io.File(getSavePath(), name).isFile();
    }

    public boolean isInstalled(PackItem item) {
        return isItemDownloaded(item);
    }
}
