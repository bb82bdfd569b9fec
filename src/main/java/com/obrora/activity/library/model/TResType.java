package com.obrora.activity.library.model;

/** A template type (TPhotoComposeInfo.typeId) and the name of its library tab. */
public class TResType {
    public int typeId;
    public String name;

    public TResType(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }
}
