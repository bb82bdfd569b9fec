package com.calmedex.piprender;

/** How a picture-in-picture scene places the photo: SCENE_MODE1 is the masked frame mode. */
public enum ESceneMode {
    SCENE_MODE1
}
