package com.calmedex.model.res;

/** Where a resource's files come from. */
public enum EResType {
    ASSET,
    RES,
    ONLINE,
    NETWORK
}
