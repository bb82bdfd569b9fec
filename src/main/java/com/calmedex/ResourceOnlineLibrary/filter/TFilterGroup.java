package com.calmedex.ResourceOnlineLibrary.filter;

/** The four groups of the online filter library. */
public enum TFilterGroup {
    kLOMO, kBEAUTY, kART, kSTYLE
}
