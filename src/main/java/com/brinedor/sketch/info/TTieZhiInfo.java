package com.brinedor.sketch.info;

/** One decoration image placed on the face; TZListId is the id of its decoration list. */
public class TTieZhiInfo {
    public int TZListId;
    public String imagePath;
}
