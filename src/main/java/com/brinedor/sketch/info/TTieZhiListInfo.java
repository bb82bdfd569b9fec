package com.brinedor.sketch.info;

import java.util.ArrayList;

/** A decoration (glasses, ear drop, necklace, head piece) and its images; type is a MakeUpType value. */
public class TTieZhiListInfo {
    public int id;
    public int type;
    public String name;
    /** Full asset path of the icon. */
    public String icon;
    public ArrayList<TTieZhiInfo> infos = new ArrayList<>();

    public TTieZhiListInfo() {
    }

    public TTieZhiListInfo(TTieZhiListInfo other) {
        id = other.id;
        type = other.type;
        name = other.name;
        icon = other.icon;
        infos = new ArrayList<>(other.infos);
    }
}
