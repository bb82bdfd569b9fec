package com.calmedex.imagelib.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter catalogue: filters by name, their display order, and named groups of names.
 */
public class TImageFilterManager {
    protected List<String> mKeyOderArray = new ArrayList<String>();
    protected Map<String, TImageFilterInfo> mFilterDict = new HashMap<String, TImageFilterInfo>();
    protected Map<String, List<String>> mCatalogeDict = new HashMap<String, List<String>>();

    public List<String> getmKeyOderArray() {
        return mKeyOderArray;
    }

    public Map<String, TImageFilterInfo> getmFilterDict() {
        return mFilterDict;
    }

    public void addToCataloge(String catalogeName, String filterName) {
        List<String> names = mCatalogeDict.get(catalogeName);
        if (names == null) {
            names = new ArrayList<String>();
            mCatalogeDict.put(catalogeName, names);
        }
        if (!names.contains(filterName)) {
            names.add(filterName);
        }
    }

    /** Registers a filter at the end of the display order. */
    protected void addFilterInfo(TImageFilterInfo info) {
        if (!mFilterDict.containsKey(info.filterName)) {
            mKeyOderArray.add(info.filterName);
        }
        mFilterDict.put(info.filterName, info);
    }

    /** The filters that come with the catalogue; none in the base catalogue. */
    public void addPreinstallFilter() {
    }

    public void addSmallLayoutPreinstallFilter() {
        addPreinstallFilter();
    }
}
