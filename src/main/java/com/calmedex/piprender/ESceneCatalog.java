package com.calmedex.piprender;

/** Shape family of a picture-in-picture scene. */
public enum ESceneCatalog {
    SCENE_RECTANGLE_SHAPE
}
