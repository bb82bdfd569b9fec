package com.calmedex.ResourceOnlineLibrary.filter;

/** The groups the online filters are listed under. */
public enum TFilterGroup {
    kLOMO, kBEAUTY, kART, kSTYLE
}
