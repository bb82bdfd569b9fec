/*
 * Keeps the set of downloadable common filters. loadFilters restores a name list and a
 * name-to-info map from FileManager's archives, then feeds every stored filter into the inherited
 * dictionary, order list and catalogues and registers its steps with ImageFilterFactory. addFilter
 * spreads one new filter the same way and also records it in filterNames and filterInfos, which
 * saveFilters writes back as JSON. addDownloadedFilter chains these for a freshly downloaded
 * filter and then announces it by broadcast. The resId lookups scan the inherited dictionary, not
 * the persisted map.
 */
package unnamed;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.ResourceOnlineLibrary.filter.TCommonFilterInfo;
import com.calmedex.ResourceOnlineLibrary.filter.TFilterGroup;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.imagelib.filter.TImageFilterManager;
import com.calmedex.model.res.EResType;
import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通的滤镜管理器，用于管理其他滤镜。
 */
public class CommonFilterManager extends TImageFilterManager {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static CommonFilterManager instance = null;

    /**
     * Filter names in the order they were added; saveFilters persists them as a JSON array of
     * strings.
     */
    protected List<String> filterNames = new ArrayList<String>();

    /**
     * Filter name to its info. loadFilters replays this map at start-up and saveFilters writes it
     * out, and addFilter checks it to reject duplicate names.
     */
    protected Map<String, TCommonFilterInfo> filterInfos = new HashMap<String, TCommonFilterInfo>();

    public static CommonFilterManager getInstance() {
        // Created lazily. The constructor is also public, so code that calls it directly gets a
        // separate instance that reloads the archives.
        if (instance == null) {
            instance = new CommonFilterManager();
        }
        return instance;
    }

    public CommonFilterManager() {
        // Field initializers have already run here, so loadFilters starts from the empty list and
        // map and replaces them only when the archives parse.
        loadFilters();
    }

    public void loadFilters() {
        // The key archive holds the name list. Without it nothing is read, and the loop below runs
        // over the empty map.
        Object keyData = FileManager.getInstance().unarchiveKeyFilterManger(EOnlineResType.COMMON_FILTER);
        if (keyData != null) {
            try {
                // Any failure from here on, such as a non-string archive or JSON that Gson
                // rejects, lands in the catch. The catch deletes both archives so the next start
                // begins empty, while fields assigned before the failure keep their new values.
                String json = (String) keyData;
                filterNames = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                Object filterData = FileManager.getInstance().unarchiveFilterManger(EOnlineResType.COMMON_FILTER);
                if (filterData != null) {
                    String filterJson = (String) filterData;
                    filterInfos = new Gson().fromJson(filterJson, new TypeToken<Map<String, TCommonFilterInfo>>() {
                    }.getType());
                }
            } catch (Exception e) {
                FileManager.getInstance().deleteArchiveKeyFilterManger(EOnlineResType.COMMON_FILTER);
                FileManager.getInstance().deleteArchiveFilterManger(EOnlineResType.COMMON_FILTER);

            }
        }
        // Entries reach the inherited structures in the iteration order of filterInfos. Null names
        // and null infos are skipped.
        for (String filterName : filterInfos.keySet()) {
            if (filterName != null) {
                TCommonFilterInfo filterInfo = filterInfos.get(filterName);
                if (filterInfo != null) {
                    mKeyOderArray.add(filterName);
                    mFilterDict.put(filterName, filterInfo);
                    register(filterInfo);
                    // Groups map to the catalogue keys lomo, beauty, arts and style. A filter with
                    // any other group is stored and registered but placed in no catalogue.
                    if (filterInfo.group == TFilterGroup.kLOMO) {
                        addToCataloge("lomo", filterName);
                    } else if (filterInfo.group == TFilterGroup.kBEAUTY) {
                        addToCataloge("beauty", filterName);
                    } else if (filterInfo.group == TFilterGroup.kART) {
                        addToCataloge("arts", filterName);
                    } else if (filterInfo.group == TFilterGroup.kSTYLE) {
                        addToCataloge("style", filterName);
                    }
                }
            }
        }

    }

    public void saveFilters() {
        // The key archive receives filterNames and the filter archive receives filterInfos, both
        // as Gson JSON of the types loadFilters reads back.
        if (getmKeyOderArray() != null) {
            String json = new Gson().toJson(filterNames);
            FileManager.getInstance().archiveKeyFilterManger(EOnlineResType.COMMON_FILTER, json);
        }
        if (filterInfos != null) {
            String json = new Gson().toJson(filterInfos);
            FileManager.getInstance().archiveFilterManger(EOnlineResType.COMMON_FILTER, json);
        }

    }

    public boolean hasFilterResId(int filterResId) {
        if (mFilterDict != null) {
            // Linear scan that returns true at the first info whose resId equals the argument. A
            // null dictionary or no match gives false.
            for (String name : mFilterDict.keySet()) {
                if (name != null) {
                    TImageFilterInfo filterInfo = mFilterDict.get(name);
                    if (filterInfo != null && filterInfo.resId == filterResId) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public TImageFilterInfo findFilterByResId(int filterResId) {

        if (mFilterDict != null) {
            // Same scan as hasFilterResId, but it returns the info itself. If several infos share
            // the id, which one comes back follows the dictionary's iteration order.
            for (String name : mFilterDict.keySet()) {
                if (name != null) {
                    TImageFilterInfo filterInfo = mFilterDict.get(name);
                    if (filterInfo != null) {
                        if (filterInfo.resId == filterResId)
                            return filterInfo;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 简单的预置滤镜
     */
    @Override
    public void addSmallLayoutPreinstallFilter() {
        // Small layouts get the same preinstalled set that the inherited addPreinstallFilter adds.
        addPreinstallFilter();
    }

    public void addDownloadedFilter(Object filterInfo) {
        // The argument must be a TCommonFilterInfo, otherwise the cast throws before anything is
        // stored.
        TCommonFilterInfo commonFilterInfo = (TCommonFilterInfo) filterInfo;
        commonFilterInfo.setResType(EResType.NETWORK);
        addFilter(commonFilterInfo);
        // Saving and broadcasting still run when addFilter ignored the filter because its name was
        // already known.
        saveFilters();

        // 广播消息，材料已经加入列表
        Intent intentBroadcast = new Intent("ACTION_MATERIAL_ADDED");
        // Receivers learn which kind of material changed from the TYPE_MATERIAL extra, the string
        // form of COMMON_FILTER.
        intentBroadcast.putExtra("TYPE_MATERIAL", OnlineResTypes.typeToString(EOnlineResType.COMMON_FILTER));
        CalmedexApplication.getInstance().getContext().sendBroadcast(intentBroadcast);
    }

    public void addFilter(TImageFilterInfo filterInfo) {
        TCommonFilterInfo filter = (TCommonFilterInfo) filterInfo;
        // A name already in filterInfos makes the whole call a no-op, so re-adding a filter
        // neither duplicates order entries nor registers it again.
        if (!filterInfos.containsKey(filter.filterName)) {
            mFilterDict.put(filter.filterName, filter);
            register(filter);
            // Appending at size() keeps both order lists in insertion order.
            mKeyOderArray.add(mKeyOderArray.size(), filter.filterName);
            filterInfos.put(filter.filterName, filter);
            filterNames.add(filterNames.size(), filter.filterName);
            if (filter.group == TFilterGroup.kLOMO) {
                addToCataloge("lomo", filter.filterName);
            } else if (filter.group == TFilterGroup.kBEAUTY) {
                addToCataloge("beauty", filter.filterName);
            } else if (filter.group == TFilterGroup.kART) {
                addToCataloge("arts", filter.filterName);
            } else if (filter.group == TFilterGroup.kSTYLE) {
                addToCataloge("style", filter.filterName);
            }
        }
    }

    /** Lets the renderer apply the filter by its name. */
    private static void register(TCommonFilterInfo filter) {
        // Only a filter with both a name and step parameters is handed to the renderer. Others
        // stay in the maps but cannot be applied by name.
        if (filter.filterName != null && filter.parameters != null) {
            ImageFilterFactory.registerFilter(filter.filterName, filter.parameters);
        }
    }

}
