/*
 * Loads the photo named by the launching intent into the shared EditSessionManager session, shows
 * it, and sends tool picks from the scroll bar to editor activities started for result. Editors
 * work on the session, so on RESULT_OK the hub only redraws the session's current bitmap. The
 * action bar's first item saves that bitmap on a background thread and has it scanned, then opens
 * the share screen from the UI thread. The static editorIntent does the mapping from tool tag to
 * editor class and extras.
 */
package com.brinedor.fotoproedit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinedor.fotoproedit.view.ui.ProEidtMainActionBarView;
import com.brinedor.sketch.activity.TTieZhiActivity;
import com.brinedor.wiw.activity.TWiwActivity;
import com.brinedor.fotoproedit.view.ui.scroll.TProEditMainScrollView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import java.io.File;

import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.ProEditActionListener;

/**
 * The editor hub. It loads the photo ("uri", or the file "FileName" that an editor's direct-save
 * ending wrote, with ProEditTemp) into EditSessionManager. Each tool opens its editor for result
 * on the session's photo, and RESULT_OK shows the committed photo. The first bar item saves the
 * photo and opens the share screen.
 */
public class ProEditMainActivity extends FullscreenActivity implements ProEditActionListener,
        ProEidtMainActionBarView.OnActionBarItemListener {

    /**
     * Request code for every editor started from itemSelected; onActivityResult ignores results
     * that carry any other code.
     */
    static final int REQUEST_EDIT = 1;

    ImageView displayImage;
    TProEditMainScrollView toolBar;
    ProEidtMainActionBarView actionBar;
    /**
     * Set only when the photo came as a "uri" extra; after a "FileName" launch it stays null, so
     * the tag editor gets no selected_image_uri.
     */
    Uri sourceUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_proedit_main);

        displayImage = (ImageView) findViewById(R.id.img_display);
        toolBar = (TProEditMainScrollView) findViewById(R.id.proedit_main_tools);
        toolBar.setCallback(this);
        actionBar = (ProEidtMainActionBarView) findViewById(R.id.proEidtMainActionBarView);
        actionBar.setActionBarTitle(getString(R.string.proedit_main_title));
        actionBar.setOnActionBarItemListener(this);

        // A "uri" extra wins over "FileName" when both are present; with neither, nothing is
        // loaded and the session's current bitmap decides below.
        Uri uri = null;
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("uri") != null) {
            uri = Uri.parse(intent.getStringExtra("uri"));
            sourceUri = uri;
        } else if (intent != null && intent.getStringExtra("FileName") != null) {
            uri = Uri.fromFile(new File(intent.getStringExtra("FileName")));
        }
        // A failed load is only logged; the null check on the session bitmap below turns it into
        // the failure toast and finish.
        try {
            if (uri != null) {
                EditSessionManager.getInstance().loadImage(this, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An editor's temporary file is in the session now.
        if (intent != null && intent.getBooleanExtra("ProEditTemp", false) && intent.getStringExtra("FileName") != null) {
            new File(intent.getStringExtra("FileName")).delete();
        }
        // Null here ends the screen, so the rest of the activity can assume a photo is displayed.
        Bitmap bitmap = EditSessionManager.getInstance().getCurrentBitmap();
        if (bitmap == null) {
            Toast.makeText(this, R.string.proedit_main_load_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        displayImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the tool bar's new-item markers follow changes
        // made elsewhere.
        toolBar.refreshNewTips();
    }

    /** Opens the tool's editor on the session's photo. */
    @Override
    public void itemSelected(String tag, Object par) {
        // An unknown tag yields a null intent, and nothing is started.
        Intent intent = editorIntent(this, tag, sourceUri != null ? sourceUri.toString() : null);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_EDIT);
        }
    }

    /** The editor of a tool (the hub's and the collage's tool rows), or null for a tag that opens none. */
    public static Intent editorIntent(Context context, String tag, String photoUri) {
        Class<?> editor;
        Intent intent = new Intent();
        // tag must be non-null, because a switch on a null String throws NullPointerException.
        // Example: "draw" opens ProEditMosaicActivity with mosaicModeExtra false, and "mosaic"
        // opens it with true.
        switch (tag) {
            case "scene": editor = ProEditSceneActivity.class; break;
            case "filter": editor = ProEditFilterActivity.class; break;
            case "font": editor = ProEditFontActivity.class; break;
            case "crop": editor = ProEditCropActivity.class; break;
            case "rotate": editor = ProEditRotateActivity.class; break;
            case "sketch": editor = TTieZhiActivity.class; break;
            case "zimu": editor = ProEditZongYiActivity.class; break;
            case "wordinword": editor = TWiwActivity.class; break;
            case "mosaic":
            case "draw":
                editor = ProEditMosaicActivity.class;
                intent.putExtra("mosaicModeExtra", "mosaic".equals(tag));
                break;
            case "adjust": editor = ProEditAdjustActivity.class; break;
            case "frame": editor = ProEditNewBorderActivity.class; break;
            case "border": editor = ProEditBorderActivity.class; break;
            case "light": editor = ProEditLightActivity.class; break;
            case "lightPen": editor = ProEditLightPenActivity.class; break;
            case "stretch": editor = ProEditStretchActicity.class; break;
            case "slim": editor = ProEditSlimBodyActivity.class; break;
            case "tag":
                editor = ProEditTagActivity.class;
                if (photoUri != null) {
                    intent.putExtra("selected_image_uri", photoUri); // for its geotags
                }
                break;
            default: return null;
        }
        // setClass keeps the extras put above and returns the same intent.
        return intent.setClass(context, editor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the displayed bitmap as it was.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            displayImage.setImageBitmap(EditSessionManager.getInstance().getCurrentBitmap());
        }
    }

    /** Saves the photo to the gallery and opens the share screen. */
    @Override
    public void onFirstItemClicked() {
        // Read on the UI thread before the worker starts; the worker only uses this reference.
        final Bitmap bitmap = EditSessionManager.getInstance().getCurrentBitmap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap skips saving and reaches the failure toast, like a failed save.
                final File file = bitmap == null ? null : FileSaver.saveBitmap(bitmap);
                if (file != null) {
                    FileSaver.scanFile(file.getAbsolutePath(), ProEditMainActivity.this);
                }
                // Toasts and starting an activity need the UI thread, hence the hop back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            Toast.makeText(ProEditMainActivity.this, R.string.proedit_main_save_fail,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(ProEditMainActivity.this, NewPhotoShareActivity.class);
                        intent.putExtra("PhotoShareActivity_ToShareImageUri", Uri.fromFile(file).toString());
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackClicked() {
        finish();
    }
}
