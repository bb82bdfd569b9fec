package com.brinedor.photoselector.activity;

/** Which part of a photo picker shows: the photo grid or the folder list. */
public enum CurFragment {
    files, folder
}
