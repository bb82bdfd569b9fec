package com.obrora.common;

/** Kinds of compose templates; the magazine library lists the magazine ones. */
public enum CollageType {
    COLLAGE_MAGZINE
}
