package com.calmedex.pip.model;

/**
 * Layer a picture-in-picture filter applies to. The ordinal indexes the per-mode filter names.
 */
public enum EFilterSelectedMode {
    FORGROUND, BACKGROUND, BOTH
}
