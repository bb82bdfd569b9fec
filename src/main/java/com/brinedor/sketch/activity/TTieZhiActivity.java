/*
 * Holds the photo as a mutable ARGB_8888 copy and registers it in BitmapCache under SOURCE_KEY for
 * the StickerManager's BackgroundRenderer. The canvas view's drawing and touches are routed to the
 * StickerManager. Sticker categories come from a bundled JSON asset and feed the tab bar; choosing
 * a tab rebuilds the strip, and a tapped cell decodes its asset again for the canvas. Both the
 * manager and the GifTransformPanel report selection changes, which enable or disable the delete
 * button.
 */
package com.brinedor.sketch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.sketch.info.TTieZhiInfo;
import com.brinedor.sketch.info.TTieZhiListInfo;
import com.brinedor.sketch.view.TTiezhiTabBar;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.imagelib.decorator.sprite.CanvasSurfaceView;
import com.calmedex.imagelib.decorator.sprite.GifTransformPanel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.BackgroundRenderer;
import unnamed.BitmapCache;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.SelectionListener;
import unnamed.StickerItem;
import unnamed.StickerManager;
import unnamed.TabBarItem;

/**
 * The photo sticker editor. Opens on KIMAGEURI (a file path or URI), or without it on the edit
 * session's photo (the hub's and the collage's sketch tool); the canvas keeps the photo's shape.
 * The category tabs fill the sticker strip, a tapped sticker is placed on the photo, where it can
 * be moved, pinched and deleted. Accept renders the stickers onto the photo at its own size: with
 * KISDERECTEDTOSAVE_STRING or directShareExtra it is saved and the share screen opens, otherwise
 * it is committed to the edit session and RESULT_OK returned.
 */
public class TTieZhiActivity extends FullscreenActivity {
    public static final String directShareExtra = "directShareExtra";
    private static final String TAG = "TTieZhiActivity";
    private static final String SOURCE_KEY = "tiezhi_source";

    /**
     * Filled once by loadCategories in onCreate, in asset order; the tab bar items carry these
     * objects as their tags.
     */
    private final ArrayList<TTieZhiListInfo> categories = new ArrayList<TTieZhiListInfo>();
    private final StickerManager stickerManager = new StickerManager();
    /**
     * Draws the selection handles; saveAndShare turns its drawing off while rendering the result.
     */
    private final GifTransformPanel transformPanel = new GifTransformPanel();
    private CanvasSurfaceView canvasView;
    private LinearLayout stickerList;
    private Bitmap sourceBitmap;
    /**
     * True when either save flag was in the intent; it decides which branch saveAndShare takes.
     */
    private boolean directToSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezhi);
        directToSave = getIntent().getBooleanExtra("KISDERECTEDTOSAVE_STRING", false)
                || getIntent().getBooleanExtra(directShareExtra, false);
        String uri = getIntent().getStringExtra("KIMAGEURI");
        Bitmap current = EditSessionManager.getInstance().getCurrentBitmap();
        // The URI wins when given. Otherwise the session's current bitmap is copied as a mutable
        // bitmap, so drawing here works on a separate bitmap.
        sourceBitmap = uri != null ? loadSource(uri)
                : current == null ? null : current.copy(Bitmap.Config.ARGB_8888, true);
        // Either source can fail: an unreadable URI or a missing session bitmap ends the activity
        // with a toast.
        if (sourceBitmap == null) {
            Toast.makeText(this, R.string.error_crop_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The renderer receives only the cache key, not the bitmap, so the photo is put into
        // BitmapCache under that key first.
        BitmapCache.getInstance().putBitmap(SOURCE_KEY, sourceBitmap);
        stickerManager.setBackground(new BackgroundRenderer(Collections.singletonList(SOURCE_KEY)));
        stickerManager.setTransformPanel(transformPanel);
        // This listener and the panel's listener below do the same thing: a non-null selection
        // enables delete, and a null selection disables it.
        stickerManager.setSelectionListener(new SelectionListener() {
            public void onSelectionChanged(StickerItem item) {
                findViewById(R.id.btn_tiezhi_delete).setEnabled(item != null);
            }
        });
        transformPanel.setSelectionListener(new SelectionListener() {
            public void onSelectionChanged(StickerItem item) {
                findViewById(R.id.btn_tiezhi_delete).setEnabled(item != null);
            }
        });

        canvasView = (CanvasSurfaceView) findViewById(R.id.tiezhi_canvas);
        // Width over height; for example, 1200 by 800 gives 1.5, so stickers are placed on a
        // canvas with the photo's shape.
        canvasView.setAspectRatio((float) sourceBitmap.getWidth() / sourceBitmap.getHeight());
        canvasView.setDrawListener(stickerManager);
        canvasView.setTouchHandler(new CanvasSurfaceView.TouchHandler() {
            public boolean onTouchEvent(MotionEvent event) {
                return stickerManager.onTouchEvent(event);
            }
        });
        stickerList = (LinearLayout) findViewById(R.id.tiezhi_sticker_list);
        findViewById(R.id.btn_tiezhi_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stickerManager.removeSelected();
                canvasView.invalidate();
            }
        });
        // Starts disabled because nothing is selected yet.
        findViewById(R.id.btn_tiezhi_delete).setEnabled(false);

        // Must run before the tab bar is filled, since the tabs are built from categories.
        loadCategories();
        TTiezhiTabBar tabBar = (TTiezhiTabBar) findViewById(R.id.tiezhi_tabbar);
        ArrayList<TabBarItem> tabs = new ArrayList<TabBarItem>();
        for (TTieZhiListInfo category : categories) {
            tabs.add(new TabBarItem(category.name, category));
        }
        tabBar.addTabBarItems(tabs);
        tabBar.listener = new TTiezhiTabBar.OnTabSelectedListener() {
            public void onTabSelected(int index, TabBarItem tab) {
                // A null tab only clears the strip.
                showStickers(tab == null ? null : (TTieZhiListInfo) tab.tag);
            }
        };

        ProEidtActionBarView actionBar = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView);
        actionBar.setActionBarTitle(getString(R.string.tiezhi_title));
        actionBar.setOnAcceptListener(new ProEidtActionBarView.ActionBarAcceptListener() {
            public void onAccept() {
                saveAndShare();
            }

            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * A string without a scheme, such as /sdcard/a.jpg, is read as a file path; anything with a
     * scheme goes through the ContentResolver. Returns a mutable ARGB_8888 copy, or null on any
     * exception or undecodable data.
     */
    private Bitmap loadSource(String uriString) {
        if (uriString == null) return null;
        try {
            Uri uri = Uri.parse(uriString);
            InputStream in = uri.getScheme() == null ? new java.io.FileInputStream(uriString)
                    : getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            Log.e(TAG, "photo " + uriString + ": " + e);
            return null;
        }
    }

    /** Bundled categories: assets/tiezhi/tiezhi.json, [{"name", "stickers": ["file.png", ...], "dir"}]. */
    private void loadCategories() {
        try {
            InputStream in = getAssets().open("tiezhi/tiezhi.json");
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            JSONArray list = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                TTieZhiListInfo category = new TTieZhiListInfo();
                // Ids are 1-based list positions, so the first category has id 1, and each of its
                // stickers gets that id as TZListId.
                category.id = i + 1;
                category.name = c.getString("name");
                JSONArray stickers = c.getJSONArray("stickers");
                for (int j = 0; j < stickers.length(); j++) {
                    TTieZhiInfo info = new TTieZhiInfo();
                    info.TZListId = category.id;
                    // For example, dir "animals" and file "cat.png" give tiezhi/animals/cat.png,
                    // relative to the assets root.
                    info.imagePath = "tiezhi/" + c.getString("dir") + "/" + stickers.getString(j);
                    category.infos.add(info);
                }
                categories.add(category);
            }
        } catch (Exception e) {
            Log.e(TAG, "sticker categories: " + e);
        }
    }

    private void showStickers(TTieZhiListInfo category) {
        // Cells of the previous tab are dropped before the new ones are added.
        stickerList.removeAllViews();
        if (category == null) return;
        // 56 dp cells; at density 3.0 that is 168 pixels.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (final TTieZhiInfo info : category.infos) {
            ImageView cell = new ImageView(this);
            // A failed decode leaves the cell empty but still clickable.
            cell.setImageBitmap(decodeAsset(info.imagePath));
            cell.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addSticker(info);
                }
            });
            stickerList.addView(cell, new LinearLayout.LayoutParams(size, size));
        }
    }

    private Bitmap decodeAsset(String path) {
        try {
            InputStream in = getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Places the sticker in the middle of the photo, a third of its width wide, and selects it. */
    void addSticker(TTieZhiInfo info) {
        Bitmap bitmap = decodeAsset(info.imagePath);
        // Skipped if the asset cannot be decoded or the canvas has not been laid out yet, since
        // the canvas size sets the position and scale.
        if (bitmap == null || canvasView.getWidth() == 0) return;
        StickerItem item = new StickerItem(bitmap, canvasView.getWidth() / 2f, canvasView.getHeight() / 2f);
        // For example, a canvas 900 pixels wide and a sticker 150 pixels wide give scale 2, so the
        // sticker is shown 300 pixels wide.
        item.scale = canvasView.getWidth() / 3f / bitmap.getWidth();
        stickerManager.addSticker(item);
        // Selects the new sticker in the transform panel, so it can be moved or deleted at once.
        transformPanel.setSelectedItem(item);
        canvasView.invalidate();
    }

    private void saveAndShare() {
        // Draws on a copy, so sourceBitmap, which the background still shows, stays unchanged.
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Sticker positions are in canvas pixels. Scaling by photo width over canvas width maps
        // them onto the full photo; for example, a 3000-pixel photo on a 1000-pixel canvas draws
        // at 3x.
        float scale = (float) result.getWidth() / canvasView.getWidth();
        canvas.scale(scale, scale);
        // Turned off around the draw so the selection handles are not drawn into the result, then
        // turned back on for the screen.
        transformPanel.drawEnabled = false;
        stickerManager.draw(canvas);
        transformPanel.drawEnabled = true;
        // Without the save flags, the result goes to the edit session, and the caller gets
        // RESULT_OK only after commit reports completion.
        if (!directToSave) {
            EditSessionManager.getInstance().commit(new EditSessionManager.OnProcessCompleteListener() {
                @Override
                public void onComplete() {
                    setResult(RESULT_OK);
                    finish();
                }
            }, result, this);
            return;
        }
        File file = FileSaver.saveBitmap(result);
        // On a failed save the activity stays open, so the user can accept again or cancel.
        if (file == null) {
            Toast.makeText(this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // Registers the new file with the media scanner before the share screen is started with
        // its file URI.
        FileSaver.scanMediaFile(file.getPath(), this);
        Intent intent = new Intent(this, NewPhotoShareActivity.class);
        intent.putExtra(NewPhotoShareActivity.EXTRA_IMAGE_URI, Uri.fromFile(file).toString());
        startActivity(intent);
        finish();
    }
}
