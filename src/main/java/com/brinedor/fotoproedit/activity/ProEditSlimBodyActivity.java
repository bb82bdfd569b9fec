package com.brinedor.fotoproedit.activity;

import android.os.Bundle;
import android.view.View;

import com.calmedex.activity.R;

/**
 * Slims the body in the band between two draggable lines: the stretch screen (same extras,
 * bars and endings) with its image view in slim mode. The slider narrows the band's rows.
 */
public class ProEditSlimBodyActivity extends ProEditStretchActicity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarView.setActionBarTitle(getString(R.string.ui_proedit_main_slim));
        // the band runs across the photo only: no direction to choose
        bottomBar.setVisibility(View.GONE);
        stretchImageView.setSlimMode(true);
    }
}
