/*
 * Opens an editor for one picked photo. onCreate reads the tool and the direct-share flag from the
 * launching intent before the base picker sets up. Single pick is forced, and onPhotosPicked takes
 * the first photo's Uri and routes it in one of three ways. No tool goes to the editor hub; the
 * light tool goes through the edit session and a file check; every other tool is started by class
 * name, with the Uri under a key that depends on the editor. Every path that starts an activity
 * also finishes the picker.
 */
package com.calmedex.activity.photoselector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.fotoproedit.activity.ProEditMainActivity;
import com.brinedor.fotoproedit.model.ProEditHelpr;
import com.brinedor.fotoproedit.model.ProEditHelpr.ProEditFunType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.EditSessionManager;
import unnamed.PhotoItem;

/**
 * The editors' photo picker. KPhotoSelectProEditFunName names the tool (a ProEditFunType); the
 * picked photo opens that editor directly (KISDERECTEDTOSAVE_STRING with the photo's Uri, and
 * DIRECT_SHARE as given), or the editor hub for ProEdit_None.
 */
public class ProEditPhotoSelectActivity extends PhotoSelectorActivity {

    public static String DIRECT_SHARE = "DIRECT_SHARE";
    /**
     * Editors are started by class-name strings through setClassName, so a renamed or moved editor
     * class is not caught at compile time.
     */
    static final String EDITORS = "com.brinedor.fotoproedit.activity.";

    /**
     * Stays ProEdit_None when there is no intent, so the picked photo then opens the editor hub.
     */
    private ProEditFunType funType = ProEditFunType.ProEdit_None;
    private boolean directShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Read before super.onCreate so both fields are set before any of the base class's
            // setup runs.
            funType = ProEditHelpr.fromEnumName(intent.getStringExtra("KPhotoSelectProEditFunName"));
            // A missing extra leaves direct share off.
            directShare = intent.getBooleanExtra(DIRECT_SHARE, false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isMultiPick() {
        return false;
    }

    @Override
    protected void onPhotosPicked(ArrayList<PhotoItem> photos) {
        // Precondition: at least one photo; ArrayList.get(0) throws on an empty list.
        Uri uri = photos.get(0).getUri();
        if (funType == ProEditFunType.ProEdit_None) {
            Intent intent = new Intent(this, ProEditMainActivity.class);
            intent.putExtra("uri", uri.toString());
            startActivity(intent);
            finish();
            return;
        }
        // The light tool skips the generic launch below: no Uri extra and no save flag are passed,
        // and direct share is always on.
        if (funType == ProEditFunType.ProEdit_Light) {
            openLightPenEditor(uri);
            return;
        }
        Intent intent = new Intent();
        // The default extra name for the Uri; the Font, Wordinword and default cases replace it,
        // so each case must use the key its editor reads.
        String uriKey = "KIMAGEURI";
        String editor;
        switch (funType) {
            case ProEdit_Scene:
                editor = EDITORS + "ProEditSceneActivity";
                break;
            case ProEdit_Filter:
                editor = EDITORS + "ProEditFilterActivity";
                break;
            case ProEdit_Font:
                editor = EDITORS + "ProEditFontActivity";
                uriKey = "KIMAGEURL";
                break;
            case ProEdit_Edit:
                editor = EDITORS + "ProEditCropActivity";
                break;
            case ProEdit_Sketch:
                editor = "com.brinedor.sketch.activity.TTieZhiActivity";
                break;
            case ProEdit_Zimu:
                editor = EDITORS + "ProEditZongYiActivity";
                break;
            case ProEdit_Mosaic:
            case ProEdit_Draw:
                editor = EDITORS + "ProEditMosaicActivity";
                // Mosaic and Draw share one editor; this boolean is true for Mosaic and false for
                // Draw.
                intent.putExtra("mosaicModeExtra", funType == ProEditFunType.ProEdit_Mosaic);
                break;
            case ProEdit_Adjust:
                editor = EDITORS + "ProEditAdjustActivity";
                break;
            case ProEdit_Stretch:
                editor = EDITORS + "ProEditStretchActicity";
                break;
            case ProEdit_SlimBody:
                editor = EDITORS + "ProEditSlimBodyActivity";
                break;
            case ProEdit_Tag:
                editor = EDITORS + "ProEditTagActivity";
                // The tag editor gets the Uri twice: under this key and under KIMAGEURI below.
                intent.putExtra("selected_image_uri", uri.toString());
                break;
            case ProEdit_Wordinword:
                editor = "com.brinedor.wiw.activity.TWiwActivity";
                intent.putExtra("ISDIRECTTOSAVE", true);
                uriKey = "KIMAGEURISTRING";
                break;
            // Catches every tool not listed above, not only Border and Frame.
            default: // ProEdit_Border, ProEdit_Frame
                editor = EDITORS + "ProEditNewBorderActivity";
                uriKey = "KIMAGEURL";
                break;
        }
        intent.setClassName(this, editor);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra(uriKey, uri.toString());
        intent.putExtra(DIRECT_SHARE, directShare);
        startActivity(intent);
        // Finishing removes the picker from the back stack, so Back from the editor skips it.
        finish();
    }

    /** As the home screen does it: the photo goes to the session, which writes the pen's source. */
    private void openLightPenEditor(Uri uri) {
        try {
            // A null load or an IOException leaves the picker open with nothing started.
            if (EditSessionManager.getInstance().loadImage(this, uri) == null) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Opens the light-pen editor only once the session has written this source file to app
        // storage; otherwise the picker stays open.
        if (new File(getFilesDir(), "penlighting/penLightSource.jpg").exists()) {
            Intent intent = new Intent();
            intent.setClassName(this, EDITORS + "ProEditLightPenActivity");
            intent.putExtra(DIRECT_SHARE, true);
            startActivity(intent);
            finish();
        }
    }
}
