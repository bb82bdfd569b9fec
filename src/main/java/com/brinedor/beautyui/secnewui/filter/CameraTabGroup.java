package com.brinedor.beautyui.secnewui.filter;

/** The camera's modes, one per tab of CamModeSelectedView. */
public enum CameraTabGroup {
    Filter, Beauty, Makeup
}
