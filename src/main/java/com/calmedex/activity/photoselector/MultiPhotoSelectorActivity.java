package com.calmedex.activity.photoselector;

/**
 * The home screen's thumbnail chooser: several photos, then the collage editor.
 */
public class MultiPhotoSelectorActivity extends PhotoSelectorActivity {
}
