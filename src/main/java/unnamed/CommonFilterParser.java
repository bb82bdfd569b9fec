/*
 * Turns server listings and downloaded filter packages into TCommonFilterInfo objects.
 * parseCommonFilterInfo reads a short listing entry. parseFilterInfoFromZip writes a downloaded
 * zip into the filter cache, unpacks it into download_filter_<id>, reads that folder's conf.json
 * and hands it to parseFilterInfo. parseFilterInfo fills in names, icon and opacity, and turns the
 * "process" array into FilterStep objects through parseFilterSteps, which resolves file references
 * against the same folder with resolveInFolder. parseFilterInfoFromZip and parseFilterInfo catch
 * their read and parse errors and return null or a partly filled info.
 */
package unnamed;

import android.graphics.Color;
import android.util.Log;

import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.ResourceOnlineLibrary.filter.TCommonFilterInfo;
import com.calmedex.ResourceOnlineLibrary.filter.TFilterGroup;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.piprender.renderengine.filters.BlendMode;
import com.calmedex.piprender.renderengine.filters.ImageFilterFactory.TYPE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFilterParser {

    /**
     * 解析滤镜的简略信息（一般是从某个Json字符串里面解析出来的）
     */
    public static TCommonFilterInfo parseCommonFilterInfo(JSONObject json) {
        TCommonFilterInfo info = null;
        // A null or empty object gives null, and so does an unknown group further down, so callers
        // must check for null.
        if (json == null || json.length() == 0) {
            return info;
        }
        info = new TCommonFilterInfo();
        info.resId = JsonUtils.getInt(json, "id");
        info.name = JsonUtils.getString(json, "name");
        // previewIconUrl
        info.previewIconUrl = JsonUtils.getString(json, "iconUrl");
        // icon and previewIconUrl carry the same URL.
        info.icon = info.previewIconUrl;
        Log.e("TParseCommonFilterUtils", "info.previewIconUrl" + info.previewIconUrl);
        String group = JsonUtils.getString(json, "group");
        // Group matching is exact and case-sensitive. "lomo", "beauty", "art" and "style" map to
        // the four TFilterGroup values, and any other value rejects the whole entry.
        if (group.equals("lomo")) {
            info.group = TFilterGroup.kLOMO;
        } else if (group.equals("beauty")) {
            info.group = TFilterGroup.kBEAUTY;
        } else if (group.equals("art")) {
            info.group = TFilterGroup.kART;
        } else if (group.equals("style")) {
            info.group = TFilterGroup.kSTYLE;
        } else {
            return null;
        }
        // shareStyleID
        info.shareStyleID = JsonUtils.getString(json,"shareStyleID");
        // needReviewing
        info.needReviewing = JsonUtils.getBoolean(json, "needReviewing");
        // zipUrl
        info.zipUrl = JsonUtils.getString(json, "zipUrl");
        // otherAppStoreId
        info.otherAppStoreId = JsonUtils.getString(json,"otherAppStoreId");
        // version
        info.version = JsonUtils.getString(json,"version");
        return info;
    }

    /**
     * 解析下载的滤镜数据：解压到滤镜缓存目录后读取其中的conf.json
     *
     * @param zipData     下载的zip数据
     * @param filterResId 滤镜ID
     */
    public static TImageFilterInfo parseFilterInfoFromZip(byte[] zipData, int filterResId) {
        TImageFilterInfo info = null;
        // A null buffer or a resource id of zero or below yields null without touching the disk.
        if (zipData == null || filterResId <= 0) {
            return info;
        }

        if (unzipFilterData(zipData, filterResId)) {
            // For id 42 the folder is "download_filter_42" and the file read is <filter
            // cache>/download_filter_42/conf.json. unzipFilterData and parseFilterInfo build the
            // same name, so all three must stay in step.
            String filterName = String.format("download_filter_%d", filterResId);
            String basePath = FileManager.getInstance().getFilterFileCache().getPath();
            String confPath = basePath + "/" + filterName + "/" + "conf.json";
            File confFile = new File(confPath);

            if (confFile.exists()) {
                String jsonString = null;

                try {
                    // A read error leaves jsonString null, and the length check below then turns
                    // that into a null result.
                    jsonString = readFileToString(confPath);
                } catch (IOException e) {

                    e.printStackTrace();
                }

                Log.v("TParseCommonFilterUtils", "TParseCommonFilterUtilsparseinfoWithData jsonString" + jsonString);

                JSONObject json = null;
                if (jsonString != null && jsonString.length() > 0) {
                    try {
                        // Malformed JSON is swallowed here, leaving json null and the result null.
                        json = new JSONObject(jsonString);
                    } catch (Exception e) {
                    }
                }

                if (json != null) {
                    info = parseFilterInfo(json, filterResId);
                }
            }
            return info;
        } else {
            return info;
        }

    }

    /**
     * TImageFilterInfo的解析，在这里是用来解析滤镜conf.json的内容
     */
    public static TImageFilterInfo parseFilterInfo(JSONObject json, int nResId) {
        TCommonFilterInfo info = null;
        // Unlike parseFilterInfoFromZip, this method refuses only an id of exactly zero.
        if (json == null || nResId == 0) {
            return info;
        }
        try {
            if (json != null) {
                info = new TCommonFilterInfo();
                // The folder comes from nResId, not from the "id" field. Step paths therefore
                // point at the directory unzipFilterData created, even if conf.json carries a
                // different id.
                info.folderName = String.format("download_filter_%d", nResId);
                // id
                info.resId = JsonUtils.getInt(json, "id");
                String group = JsonUtils.getString(json, "group");
                if (group.equals("lomo")) {
                    info.group = TFilterGroup.kLOMO;
                } else if (group.equals("beauty")) {
                    info.group = TFilterGroup.kBEAUTY;
                } else if (group.equals("art")) {
                    info.group = TFilterGroup.kART;
                } else if (group.equals("style")) {
                    info.group = TFilterGroup.kSTYLE;
                } else {
                    return null;
                }

                // 名字
                if (json.has("name_en"))
                    info.name_en = JsonUtils.getString(json, "name_en");
                if (json.has("name_cn"))
                    info.name_cn = JsonUtils.getString(json, "name_cn");
                if (json.has("name_tw"))
                    info.name_zh = JsonUtils.getString(json, "name_tw");
                // Both the display name and the registry key come from name_en. name_cn and
                // name_tw are kept only as translations, with name_tw stored in name_zh.
                info.name = info.name_en;
                info.filterName = info.name_en;

                // iconUrl
                info.small_iconUrl = JsonUtils.getString(json, "iconUrl");
                info.filterIconName = info.small_iconUrl;

                info.opacity = JsonUtils.getFloat(json, "alpha");

                // Without "process" no steps are parsed, and parameters keeps whatever value it
                // had.
                if (json.has("process")) {
                    info.parameters = parseFilterSteps(info, JsonUtils.getJsonArray(json, "process"));
                }

            }

            return info;
        } catch (Exception e) {
        }
        // Reached after an exception. info may then be partly filled, for example with group and
        // names but no steps.
        return info;

    }

    private static List<FilterStep> parseFilterSteps(TCommonFilterInfo info, JSONArray array) {
        if (array == null)
            return null;
        int nLen = array.length();
        List<FilterStep> steps = new ArrayList<FilterStep>();
        String basePath = FileManager.getInstance().getFilterFileCache().getPath();
        // filterPath ends with "/", and resolveInFolder depends on that because it concatenates
        // the relative URL directly onto it.
        String filterPath = basePath + "/" + info.folderName + "/";
        // Each element normally becomes at most one step. Unknown types, unresolvable paths and
        // malformed elements add nothing.
        for (int i = 0; i < nLen; i++) {
            FilterStep step = new FilterStep();
            try {
                JSONObject json = (JSONObject) array.get(i);
                String type = JsonUtils.getString(json, "type");
                // Type names are compared case-insensitively. colorlookup and colorcurve both
                // store a file path under "mapImageStoragePath" and differ only in TYPE.
                if (type.toLowerCase().equals("colorlookup")) {
                    String urlString = JsonUtils.getString(json, "url");
                    String path = resolveInFolder(filterPath, urlString);
                    if (path != null) {
                        step.type = TYPE.COLORLOOKUP;
                        step.params.put("mapImageStoragePath", path);
                        steps.add(step);
                    }
                } else if (type.toLowerCase().equals("colorcurve")) {
                    String urlString = JsonUtils.getString(json, "url");
                    String path = resolveInFolder(filterPath, urlString);
                    if (path != null) {
                        step.type = TYPE.COLORCURVE;
                        step.params.put("mapImageStoragePath", path);
                        steps.add(step);
                    }
                } else if (type.toLowerCase().equals("setblendmode")) {
                    // setblendmode is paired with the following element, which supplies the image
                    // or fill colour. If setblendmode is the last element, get(i + 1) throws
                    // JSONException, the catch logs it and no step is added.
                    JSONObject json2 = (JSONObject) array.get(i + 1);
                    String type2 = JsonUtils.getString(json2, "type");
                    // The partner's type decides the blend source. A partner of any other type
                    // adds nothing and is not skipped, so the next pass parses it on its own.
                    if (type2.toLowerCase().equals("drawimage")) {
                        String blendUrl = JsonUtils.getString(json2, "url");
                        String path = resolveInFolder(filterPath, blendUrl);
                        // If the image path does not resolve, i is not advanced. The next pass
                        // then meets the drawimage on its own, and that branch ignores it.
                        if (path != null) {
                            step.type = TYPE.EXBLEND;
                            BlendMode mode = BlendModeParser.parseBlendMode(JsonUtils.getString(json, "mode"));
                            // The blend mode is passed as the decimal string of its enum ordinal,
                            // and the image blend always uses full opacity "1.0".
                            step.params.put("blendModeStr", String.valueOf(mode.ordinal()));
                            step.params.put("blendImageStoragePath", path);
                            step.params.put("opacityStr", String.valueOf(1.0f));
                            steps.add(step);
                            // Skips the drawimage element just consumed.
                            i += 1;
                        }
                    } else if (type2.toLowerCase().equals("setrgbfillcolor")) {
                        float r = JsonUtils.getFloat(json2, "red");
                        float g = JsonUtils.getFloat(json2, "green");
                        float b = JsonUtils.getFloat(json2, "blue");
                        float alpha = JsonUtils.getFloat(json2, "alpha");
                        // Channels arrive as 0..1 floats and are scaled and truncated to bytes.
                        // For example, red 1, green 0.5, blue 0 and alpha 0.5 give argb(127, 255,
                        // 127, 0).
                        int color = Color.argb((int) (alpha * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
                        step.type = TYPE.EXBLEND;
                        BlendMode mode = BlendModeParser.parseBlendMode(JsonUtils.getString(json, "mode"));
                        step.params.put("blendModeStr", String.valueOf(mode.ordinal()));
                        // The packed colour is stored as a signed decimal string, so any colour
                        // with alpha 128 or more comes out negative.
                        step.params.put("blendColorStr", String.valueOf(color));
                        step.params.put("opacityStr", String.valueOf(alpha));
                        steps.add(step);
                        // Skips the fill-colour element just consumed.
                        i += 1;
                    } else if (type2.toLowerCase().equals("setgrayfillcolor")) {
                        float g = JsonUtils.getFloat(json2, "gray");
                        float alpha = JsonUtils.getFloat(json2, "alpha");
                        // Gray fills repeat one level in all three channels; for example, gray 0.2
                        // gives 51 for each.
                        int color = Color.argb((int) (alpha * 255), (int) (g * 255), (int) (g * 255), (int) (g * 255));
                        step.type = TYPE.EXBLEND;
                        BlendMode mode = BlendModeParser.parseBlendMode(JsonUtils.getString(json, "mode"));
                        step.params.put("blendModeStr", String.valueOf(mode.ordinal()));
                        step.params.put("blendColorStr", String.valueOf(color));
                        step.params.put("opacityStr", String.valueOf(alpha));
                        steps.add(step);
                        i += 1;
                    }
                } else if (type.toLowerCase().equals("drawimage")) {
                    // 单独的drawimage不处理
                } else if (type.toLowerCase().equals("drawsourceimage")) {
                    // drawsourceimage becomes a SIMPLE step with no parameters.
                    step.type = TYPE.SIMPLE;
                    steps.add(step);
                } else if (type.toLowerCase().equals("bloom")) {
                    step.type = TYPE.BLOOM;
                    steps.add(step);
                } else if (type.toLowerCase().equals("gaussianblur")) {
                    step.type = TYPE.GAUSSIANBLUR;
                    float r = JsonUtils.getFloat(json, "radius");
                    // The blend steps store strings, but these parameters are boxed numbers (Float
                    // here, Integer for kSize), so readers of params must expect mixed value
                    // types.
                    step.params.put("blurSize", r);
                    steps.add(step);
                } else if (type.toLowerCase().equals("abcolor")) {
                    step.type = TYPE.ABAO;
                    steps.add(step);
                } else if (type.toLowerCase().equals("erode")) {
                    step.type = TYPE.ERODE;
                    int ksize = JsonUtils.getInt(json, "kSize");
                    step.params.put("kSize", ksize);
                    steps.add(step);
                } else if (type.toLowerCase().equals("levelcontrol")) {
                    step.type = TYPE.LEVELCONTROL;
                    float minInput = JsonUtils.getFloat(json, "min_input");
                    float gamma = JsonUtils.getFloat(json, "gamma");
                    float maxInput = JsonUtils.getFloat(json, "max_input");
                    float minOutput = JsonUtils.getFloat(json, "min_output");
                    float maxOutput = JsonUtils.getFloat(json, "max_output");
                    step.params.put("minInput", minInput);
                    step.params.put("gamma", gamma);
                    step.params.put("maxInput", maxInput);
                    step.params.put("minOutput", minOutput);
                    step.params.put("maxOutput", maxOutput);
                    steps.add(step);
                }
            } catch (JSONException e) {
                // A malformed element is logged and skipped, and parsing continues with the next
                // index.
                e.printStackTrace();
            }
        }
        return steps;
    }

    private static String resolveInFolder(String folderPath, String relativePath) {
        // Returns folderPath + relativePath unchanged, but only if that path canonicalizes to
        // somewhere strictly inside the folder. "lut.png" passes, while "../lut.png" and "" (the
        // folder itself) give null, as does an IOException.
        if (relativePath == null) {
            return null;
        }
        try {
            File folder = new File(folderPath).getCanonicalFile();
            File target = new File(folder, relativePath).getCanonicalFile();
            // Comparing against the folder plus a separator stops a sibling such as
            // download_filter_42x from matching download_filter_42.
            if (target.getPath().startsWith(folder.getPath() + File.separator)) {
                return folderPath + relativePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把下载的数据解压到滤镜的cache目录下面
     */
    private static boolean unzipFilterData(byte[] zipData, int nResId) {

        String basePath = FileManager.getInstance().getFilterFileCache().getPath();
        String filterName = String.format("download_filter_%d", nResId);
        // The zip sits beside the target folder in the cache, as download_filter_<id>.zip.
        String zipFilePath = basePath + "/" + filterName + ".zip";
        String folderFilePath = basePath + "/" + filterName;

        Log.v("TParseCommonFilterUtils", "TParseCommonFilterUtils zipFilePath:" + zipFilePath + " folderFilePath"
                + folderFilePath);

        boolean result = true;
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            try {
                // If the file cannot be created, nothing is written or unpacked and the method
                // returns false.
                zipFile.createNewFile();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }
        }

        if (!result) {
            return false;
        }

        // result now reflects whether the bytes were written; unpacking is tried only if they
        // were.
        result = ZipUtils.saveBytesToFile(zipData, zipFilePath);

        Log.v("TParseCommonFilterUtils", "TParseCommonFilterUtils zipDatatoFile:" + result);

        if (result) {
            try {
                ZipUtils.unzipFile(zipFile, folderFilePath);
            } catch (Exception e) {
                result = false;
            }

            // The zip is removed only after a successful unpack. After an unpack failure it stays
            // in the cache and false is returned.
            if (result) {
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }
        return result;
    }

    public static String readFileToString(final String filePath) throws IOException {
        final FileReader reader = new FileReader(filePath);
        final BufferedReader bufferedReader = new BufferedReader(reader);
        String line;
        final StringBuffer buffer = new StringBuffer();
        // readLine drops line terminators, so the lines are joined with no separator.
        while ((line = bufferedReader.readLine()) != null) {
            buffer.append(line);
        }
        bufferedReader.close();
        reader.close();
        return buffer.toString();
    }

}
