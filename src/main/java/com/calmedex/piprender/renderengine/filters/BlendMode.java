package com.calmedex.piprender.renderengine.filters;

/**
 * Blend modes of the render engine. Declared in BlendModeMapper's index order, since the ordinal
 * is stored and read back through that index.
 */
public enum BlendMode {
    NORMAL, LIGHTEN, DARKEN, MULTIPLY, AVERAGE, ADD, SUBSTRACT, NEGATION, EXCLUSION, SCREEN,
    OVERLAY, SOFTLIGHT, HARDLIGHT, COLORDODGE, COLORBURN, LINEARDODGE, LINEARBURN, LINEARLIGHT,
    VIVIDLIGHT, PINLIGHT, HARDMIX, REFLECT, GLOW, PHOENIX, HUE, SATURATION, COLOR, LUMINOSITY,
    DIFFERENCE
}
