package com.brinedor.adClasses;

import com.calmedex.activity.FullscreenActivity;

/**
 * The campaign's magazine compose screen (written with the magazine screens). Only the class
 * that the ad editors start (with "SelectedImageUriStrings", "SelectedComposeInfoResId" and
 * "SelectedComposeInfosStrings") is here until then.
 */
public class ADMagComposeActivity extends FullscreenActivity {
}
