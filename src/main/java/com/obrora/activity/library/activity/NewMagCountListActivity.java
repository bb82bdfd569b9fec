package com.obrora.activity.library.activity;

import com.calmedex.activity.FullscreenActivity;

/**
 * The template library for one photo count (extras initalObroRaCount, initalObroRaType,
 * INITALINSTAMAGFROMBORDER_STRING); its screen comes with the magazine library.
 */
public class NewMagCountListActivity extends FullscreenActivity {
}
