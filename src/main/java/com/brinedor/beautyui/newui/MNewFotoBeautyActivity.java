package com.brinedor.beautyui.newui;

import com.calmedex.activity.FullscreenActivity;

/**
 * Beauty editor (written by the beauty issue); the makeup editor hands it the result through
 * BeautyEngine with these extras.
 */
public class MNewFotoBeautyActivity extends FullscreenActivity {
    public static final String imageUriKey = "MNewFotoBeautyActivity_imageUri";
    public static final String sourceKey = "MNewFotoBeautyActivity_source";
}
