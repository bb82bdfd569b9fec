package com.brinedor.sketch.info;

import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

/** A sticker category (one tab of the editor) with its stickers. */
public class TTieZhiListInfo extends TResInfo {
    public ArrayList<TTieZhiInfo> infos = new ArrayList<TTieZhiInfo>();

    public TTieZhiListInfo() {
    }

    public TTieZhiListInfo(TTieZhiListInfo other) {
        resId = other.resId;
        name = other.name;
        icon = other.icon;
        infos = new ArrayList<TTieZhiInfo>(other.infos);
    }
}
