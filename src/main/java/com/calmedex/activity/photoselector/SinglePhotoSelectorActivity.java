package com.calmedex.activity.photoselector;

import android.content.Intent;

import java.util.ArrayList;

import unnamed.PhotoItem;

/**
 * Picks one photo and returns its Uri as the result's data.
 */
public class SinglePhotoSelectorActivity extends PhotoSelectorActivity {

    @Override
    protected boolean isMultiPick() {
        return false;
    }

    @Override
    protected void onPhotosPicked(ArrayList<PhotoItem> photos) {
        setResult(RESULT_OK, new Intent().setData(photos.get(0).getUri()));
        finish();
    }
}
