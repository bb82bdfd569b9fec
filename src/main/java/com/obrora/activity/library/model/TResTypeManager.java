package com.obrora.activity.library.model;

import java.util.ArrayList;
import java.util.List;

/** Template type ids (TPhotoComposeInfo.typeId), in the order of the library's tabs. */
public class TResTypeManager {
    public static final int KRES_MAGAZINE = 1;
    public static final int KRES_MANGA = 2;
    /** One-photo posters, which the frames screen offers. */
    public static final int KRES_POSTER = 5;

    private static TResTypeManager instance;
    private final List<TResType> types = new ArrayList<TResType>();

    public static synchronized TResTypeManager instance() {
        if (instance == null) {
            instance = new TResTypeManager();
        }
        return instance;
    }

    private TResTypeManager() {
        types.add(new TResType(KRES_MAGAZINE, "Magazine"));
        types.add(new TResType(KRES_MANGA, "Comic"));
        types.add(new TResType(KRES_POSTER, "Poster"));
    }

    /** The known types in tab order. */
    public List<TResType> getTypes() {
        return types;
    }

    /** The template types are fixed here; the online check finds nothing new. */
    public void checkOnlineTypeInfo() {
    }
}
