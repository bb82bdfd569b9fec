package com.brinedor.poi;

/** A place found by a places search: its name and its address. */
public class FotoPoiItem {
    public String name;
    public String address;
}
