package com.brinedor.adClasses;

import com.calmedex.activity.FullscreenActivity;

/**
 * The ad campaign's compose screen, opened with SelectedImageUriStrings, SelectedComposeInfoResId
 * and SelectedComposeInfosStrings. Issue 7 writes it; issue 12 only needs the class.
 */
public class ADMagComposeActivity extends FullscreenActivity {
}
