package com.obrora.activity.library.model;

/** Template type ids (TPhotoComposeInfo.typeId). */
public class TResTypeManager {
    /** One-photo posters, which the frames screen offers. */
    public static final int KRES_POSTER = 5;
}
