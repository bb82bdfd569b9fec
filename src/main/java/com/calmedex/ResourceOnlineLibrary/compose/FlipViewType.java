package com.calmedex.ResourceOnlineLibrary.compose;

/** How a compose view is flipped. */
public enum FlipViewType {
    FLIP_NONE,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL
}
