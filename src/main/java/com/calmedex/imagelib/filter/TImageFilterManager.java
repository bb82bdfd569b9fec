package com.calmedex.imagelib.filter;

import android.content.Context;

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

    public TImageFilterManager() {
    }

    /**
     * A catalogue of the given filters under "kadfilter". For an ad campaign they are keyed by the
     * name the ad shows, since several may apply the same bundled filter, which is registered here.
     */
    public TImageFilterManager(Context context, ArrayList<TImageFilterInfo> infos, boolean isAd) {
        if (isAd) {
            new TPipFilterManger();
        }
        if (infos != null) {
            for (TImageFilterInfo info : infos) {
                String key = isAd && info.adFilterName != null ? info.adFilterName : info.filterName;
                if (!mFilterDict.containsKey(key)) {
                    mKeyOderArray.add(key);
                }
                mFilterDict.put(key, info);
                addToCataloge("kadfilter", key);
            }
        }
    }

    /** The names in a catalogue, in the order added; empty for an unknown one. */
    public List<String> filterNamesByCatalogeName(String catalogeName) {
        List<String> names = mCatalogeDict.get(catalogeName);
        return names != null ? names : new ArrayList<String>();
    }
}
