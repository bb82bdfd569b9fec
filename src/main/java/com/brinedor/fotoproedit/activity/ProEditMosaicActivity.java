/*
 * Hosts a TMosaicPaintView over the photo that EditorExit hands in, with a row of brush icons,
 * undo and reset buttons, and accept and cancel in the action bar. The brush row is built from
 * TMosaicFileManager for the current mode and is rebuilt when the brush library returns a pick.
 * Selecting a brush sets it on the paint view and also marks its icon. Accept passes the paint
 * view's result bitmap and the share and save flags to EditorExit; cancel and the back key finish
 * with RESULT_CANCELED.
 */
package com.brinedor.fotoproedit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brinedor.fotoproedit.activity.mosaic.MosaicIconItemView;
import com.brinedor.fotoproedit.activity.mosaic.MosaicLibraryActivity;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicFileManager;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicPaintView;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicResInfo;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

import java.util.ArrayList;

/**
 * Mosaic (mosaicModeExtra true) or draw (false): finger painting on the photo with the brushes of
 * TMosaicFileManager. Draw mode offers "more", the online brush library; a brush picked there
 * comes back by resId and is selected.
 */
public class ProEditMosaicActivity extends FullscreenActivity implements ProEidtActionBarView.ActionBarAcceptListener {
    public static final String directShareExtra = "DIRECT_SHARE";
    public static final String mosaicModeExtra = "mosaicModeExtra";
    /**
     * Request code for the brush library, whose pick comes back with result code 1000 rather than
     * RESULT_OK.
     */
    static final int REQUEST_LIBRARY = 1001;

    private boolean shareMode;
    private boolean directToSave;
    private boolean mosaicMode;
    TMosaicPaintView paintView;
    private LinearLayout brushContainer;
    private final ArrayList<MosaicIconItemView> brushViews = new ArrayList<MosaicIconItemView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_mosaic);
        Intent intent = getIntent();
        shareMode = intent.getBooleanExtra(directShareExtra, false);
        directToSave = intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);
        // Without the extra, the screen opens in mosaic mode.
        mosaicMode = intent.getBooleanExtra(mosaicModeExtra, true);

        ProEidtActionBarView actionBarView = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView1);
        actionBarView.setActionBarTitle(getString(mosaicMode ? R.string.ui_proedit_main_mosaic : R.string.ui_proedit_main_draw));
        actionBarView.setOnAcceptListener(this);

        paintView = new TMosaicPaintView(this);
        ((FrameLayout) findViewById(R.id.ly_imgae_area)).addView(paintView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        brushContainer = (LinearLayout) findViewById(R.id.mosaic_brush_container);

        findViewById(R.id.btn_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.undo();
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.reset();
            }
        });
        View more = findViewById(R.id.btn_more);
        // The library button is shown only in draw mode.
        more.setVisibility(mosaicMode ? View.GONE : View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ProEditMosaicActivity.this, MosaicLibraryActivity.class), REQUEST_LIBRARY);
            }
        });

        // Runs before the photo arrives, so setBrush only records the brush here; setBitmap
        // rebuilds the brush's effect once the photo is set.
        showBrushes(null);
        EditorExit.loadSource(intent, new EditorExit.SourceListener() {
            @Override
            public void onSourceLoaded(Bitmap bitmap) {
                // With no photo there is nothing to edit, so the editor closes without setting a
                // result.
                if (bitmap == null) {
                    finish();
                    return;
                }
                paintView.setBitmap(bitmap);
            }
        });
    }

    /** Lists the brushes of the mode and selects the given one, or the first. */
    private void showBrushes(TMosaicResInfo selected) {
        ArrayList<TMosaicResInfo> brushes = mosaicMode ? TMosaicFileManager.getInstance().mosaicArray()
                : TMosaicFileManager.getInstance().getTotalInfoArray();
        // Both the views and brushViews are cleared, so the icon row and the selection loop stay
        // in step with the new brush set.
        brushContainer.removeAllViews();
        brushViews.clear();
        int size = getResources().getDimensionPixelSize(R.dimen.editor_item_size);
        for (final TMosaicResInfo info : brushes) {
            final MosaicIconItemView item = new MosaicIconItemView(this);
            item.setResInfo(info);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBrush(info);
                }
            });
            brushContainer.addView(item, new LinearLayout.LayoutParams(size, size));
            brushViews.add(item);
        }
        // An empty brush list leaves the paint view without a brush, and it then ignores touches.
        if (!brushes.isEmpty()) {
            selectBrush(selected != null ? selected : brushes.get(0));
        }
    }

    private void selectBrush(TMosaicResInfo info) {
        paintView.setBrush(info);
        for (MosaicIconItemView item : brushViews) {
            // Matched by reference, so only the icon that holds the same TMosaicResInfo object is
            // marked.
            item.setSelected(item.mResInfo == info);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIBRARY && resultCode == 1000 && data != null && data.hasExtra("resId")) {
            // An unknown resId gives null, and the current brushes stay as they are.
            TMosaicResInfo info = TMosaicFileManager.getInstance().getInfoByResId(data.getIntExtra("resId", 0));
            if (info != null) {
                showBrushes(info);
            }
        }
    }

    @Override
    public void onAccept() {
        EditorExit.accept(this, paintView.getResultBitmap(), shareMode, directToSave);
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
        // Called after finish so that this closing animation replaces the default one.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts; repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
