/*
 * Fills the catalogue with picture-in-picture filters as soon as it is constructed. Each filter is
 * registered under one name in two places: as a TImageFilterInfo in the display order, and as a
 * list of FilterSteps given to ImageFilterFactory, which runs them by that name. step builds a
 * step with one parameter; blend builds an EXBLEND step whose mode and opacity are stored as
 * strings.
 */
package com.calmedex.imagelib.filter;

import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.piprender.renderengine.filters.BlendMode;
import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;

import java.util.ArrayList;
import java.util.List;

import unnamed.FilterStep;

/**
 * The picture-in-picture filters: the original first, then filters made of render steps (tone
 * curve, lookup table, blends, levels) that ImageFilterFactory runs by name.
 */
public class TPipFilterManger extends TImageFilterManager {
    private static final String FILTER_DIR = ImageFilterFactory.ASSET_PREFIX + "pip/filter/";

    public TPipFilterManger() {
        addPreinstallFilter();
    }

    @Override
    public void addPreinstallFilter() {
        // The original has no steps, so it is registered with an empty list. Its name is the
        // localized string, so it varies with the locale and needs appContext set.
        addFilter(CalmedexApplication.appContext.getString(R.string.origin));
        addFilter("Lomo", step(ImageFilterFactory.TYPE.COLORCURVE, "mapImageStoragePath", FILTER_DIR + "curve_lomo.png"));
        addFilter("Retro", step(ImageFilterFactory.TYPE.COLORLOOKUP, "mapImageStoragePath", FILTER_DIR + "lut_retro.png"));
        addFilter("Warm", blend(BlendMode.SOFTLIGHT, "blendColorStr", String.valueOf(0xFFFF9933), 0.6f));
        addFilter("Mono", blend(BlendMode.SATURATION, "blendColorStr", String.valueOf(0xFF808080), 1.0f));
        addFilter("Light", blend(BlendMode.SCREEN, "blendImageStoragePath", FILTER_DIR + "light_leak.png", 1.0f));
        // Fade is a single levels step with five parameters; step sets the first and the rest are
        // added after.
        FilterStep fade = step(ImageFilterFactory.TYPE.LEVELCONTROL, "minInput", 0f);
        fade.params.put("gamma", 1.2f);
        fade.params.put("maxInput", 1f);
        fade.params.put("minOutput", 0.15f);
        fade.params.put("maxOutput", 0.9f);
        addFilter("Fade", fade);
    }

    /**
     * A repeated name keeps its first place in the display order and takes the new info.
     */
    private void addFilter(String name, FilterStep... steps) {
        List<FilterStep> list = new ArrayList<FilterStep>();
        for (FilterStep step : steps) {
            list.add(step);
        }
        TImageFilterInfo info = new TImageFilterInfo();
        info.name = name;
        info.filterName = name;
        addFilterInfo(info);
        ImageFilterFactory.registerFilter(name, list);
    }

    private static FilterStep step(ImageFilterFactory.TYPE type, String key, Object value) {
        FilterStep step = new FilterStep();
        step.type = type;
        step.params.put(key, value);
        return step;
    }

    private static FilterStep blend(BlendMode mode, String key, String value, float opacity) {
        FilterStep step = step(ImageFilterFactory.TYPE.EXBLEND, key, value);
        // The mode is stored as its ordinal in text, so reordering the BlendMode constants changes
        // which mode a value selects.
        step.params.put("blendModeStr", String.valueOf(mode.ordinal()));
        step.params.put("opacityStr", String.valueOf(opacity));
        return step;
    }
}
