/*
 * Decodes the picked URIs at half the output size, then installs the bitmaps with the style and
 * layout of composeType. showPanel keeps at most one bottom panel visible. A selected photo's
 * tools either swap it with the next photo or save it to a cache JPEG for EditSessionManager and
 * start an editor for a result. editingIndex remembers which photo the returned bitmap replaces.
 * Accept renders at the full output size, stores the file through FileSaver and opens
 * NewPhotoShareActivity with its Uri.
 */
package com.calmedex.activity.compose2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brinedor.fotoproedit.activity.ProEditMainActivity;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.watermark.WaterMarkContainer;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.model.res.TPhotoFreeFrameLayoutInfo;
import com.calmedex.service.material.TComposeFreeStyleManager;
import com.calmedex.view.compose2.Compose2FreeBgView;
import com.calmedex.view.compose2.Compose2FreeFramesView;
import com.calmedex.view.compose2.Compose2FreeTapView;
import com.calmedex.view.compose2.Compose2ProeditBar;
import com.calmedex.view.compose2.Compose2ProeditFreeBottomBar;
import com.calmedex.view.compose2.FreeComposeView;
import com.calmedex.view.compose2.TProEditFreeScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.BatchImageProcessor;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.FreeStyleInfoFactory;
import unnamed.ImageDownloader;
import unnamed.JsonCache;
import unnamed.ProEditActionListener;
import unnamed.ResourceManager;
import unnamed.WaterMarkItem;

/**
 * The free collage: the photos picked in the collage picker (SelectedImageUriStrings) are laid out
 * in the first square layout for their count. The bottom bar opens the layout and background
 * panels (Compose2FreeTapView) and the watermark picker; a tapped photo gets the edit bars, whose
 * tools open the hub's editors on that photo. Accept saves the collage as a JPEG and opens the
 * share screen.
 */
public class ComposePhotoesActivity2 extends FullscreenActivity implements
        Compose2FreeFramesView.OnFreeFrameClickListener, Compose2FreeBgView.OnFreeBgClickListener,
        Compose2FreeTapView.OnCloseClickListener, ProEditActionListener, FreeComposeView.OnPhotoSelectedListener {
    /**
     * Intent key; the value must be an ArrayList of Uri strings.
     */
    public static final String SELECTED_URIS = "SelectedImageUriStrings";
    /**
     * Request code of the editor; onActivityResult acts only on results carrying it.
     */
    static final int REQUEST_EDIT = 301;
    private static final String TAG = "ComposePhotoesActivity2";

    FreeComposeView composeView;
    Compose2FreeTapView freeTapView;
    View editPanel;
    WaterMarkContainer waterMarkContainer;
    View loadingView;
    /**
     * Starts as COMPOSE_11 for the initial style and layout; onFrameSelected changes it.
     */
    TComposeFreeStyleManager.FreeComposeType composeType = TComposeFreeStyleManager.FreeComposeType.COMPOSE_11;
    /**
     * -1 when no editor is open; set just before an editor starts and reset on any result.
     */
    int editingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_photoes2);
        composeView = (FreeComposeView) findViewById(R.id.compose_view);
        composeView.setOnPhotoSelectedListener(this);
        freeTapView = (Compose2FreeTapView) findViewById(R.id.compose_free_tap);
        freeTapView.setListener(this);
        freeTapView.setComposeFreeFrameListener(this);
        freeTapView.setComposeFreeBgListener(this);
        editPanel = findViewById(R.id.compose_edit_panel);
        Compose2ProeditBar proeditBar = (Compose2ProeditBar) findViewById(R.id.compose_proedit_bar);
        proeditBar.setOnCompose2ProeditBarClickListener(new Compose2ProeditBar.ProeditBarListener() {
            @Override
            public void onCloseClicked() {
                // Clears the selection along with hiding the bars, so no photo stays selected
                // without its tools.
                composeView.setSelectedIndex(-1);
                editPanel.setVisibility(View.GONE);
            }

            @Override
            public void onToolSelected(String tag) {
                itemSelected(tag, null);
            }
        });
        proeditBar.setEImgMode(Compose2ProeditFreeBottomBar.EImgMode.Free);
        ((TProEditFreeScrollView) findViewById(R.id.compose_free_tools)).setCallback(this);
        waterMarkContainer = (WaterMarkContainer) findViewById(R.id.compose_watermark);
        waterMarkContainer.setMarkListener(new WaterMarkContainer.MarkListener() {
            @Override
            public void onMarkSelected(WaterMarkItem markItem) {
                applyWatermark(markItem);
            }

            /** Hides the picker; the chosen watermark stays. */
            @Override
            public void onCloseClicked() {
                waterMarkContainer.setVisibility(View.GONE);
            }
        });
        loadingView = findViewById(R.id.compose_loading);

        ((ProEidtActionBarView) findViewById(R.id.compose_action_bar)).setOnAcceptListener(new ProEidtActionBarView.ActionBarAcceptListener() {
            @Override
            public void onAccept() {
                save();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        findViewById(R.id.btn_compose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(freeTapView);
                // Shows the panel, then switches it to the layout styles.
                freeTapView.setFreeStylesSelected();
            }
        });
        findViewById(R.id.btn_compose_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(freeTapView);
                // A simulated tap on the panel's own background tab, so the panel's own handler
                // switches to that tab.
                freeTapView.findViewById(R.id.free_background).performClick();
            }
        });
        findViewById(R.id.btn_compose_watermark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(waterMarkContainer);
            }
        });
        // Watermarks are set up before loading, since loadPhotos may finish the screen when no
        // photos were passed.
        initWatermarks();
        loadPhotos(getIntent().getStringArrayListExtra(SELECTED_URIS));
    }

    private void loadPhotos(final ArrayList<String> uriStrings) {
        // With no photos there is nothing to compose, so the screen closes.
        if (uriStrings == null || uriStrings.isEmpty()) {
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String s : uriStrings) {
            uris.add(Uri.parse(s));
        }
        BatchImageProcessor processor = new BatchImageProcessor();
        processor.setImageUris(uris);
        // Previews are decoded at half the output size: an output size of 2048 gives 1024.
        processor.setMaxPix(ResourceManager.getInstance().getOutputSize() / 2);
        processor.setListener(new BatchImageProcessor.CropImagesListener() {
            @Override
            public void StartProcessing(int requestType) {
                showLoading();
            }

            @Override
            public void DidProcessed(ArrayList<Bitmap> images, int requestType) {
                hideLoading();
                composeView.setPhotos(images, uriStrings);
                composeView.setStyleInfo(FreeStyleInfoFactory.create(composeType));
                // The layout is picked for the number of decoded bitmaps, and the panel is given
                // the same count.
                composeView.setLayoutInfo(FreeStyleInfoFactory.createLayoutInfo(composeType, images.size()));
                freeTapView.setViewWith(ComposePhotoesActivity2.this, composeType, images.size());
            }
        });
        processor.execute();
    }

    /** Shows one of the bottom panels (layout/background, watermark, photo edit), hiding the others. */
    void showPanel(View panel) {
        // A null panel hides all three; onPhotoSelected relies on that to clear the panels when
        // deselecting.
        for (View v : new View[]{freeTapView, waterMarkContainer, editPanel}) {
            v.setVisibility(v == panel ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** The index JSON of the online library is shared with the library screens (key json_newAllOnline_library). */
    public JsonCache getCache() {
        return CalmedexApplication.jsonCache;
    }

    @Override
    public void onFrameSelected(TComposeFreeStyleManager.FreeComposeType type, TPhotoFreeFrameLayoutInfo info) {
        // A null layout is ignored.
        if (info == null) return;
        if (type != composeType) {
            composeType = type;
            freeTapView.setFreeComposeType(type);
            // On a type change, reuses the style last chosen for that type in the panel, or builds
            // the type's default.
            TPhotoFreeComposeStyleInfo style = freeTapView.getLastComposeStyleInfo(type);
            composeView.setStyleInfo(style != null ? style : FreeStyleInfoFactory.create(type));
        }
        // The layout is applied whether or not the type changed.
        composeView.setLayoutInfo(info);
    }

    @Override
    public void onStyleSelected(TPhotoFreeComposeStyleInfo selectedStyleInfo) {
        composeView.setStyleInfo(selectedStyleInfo);
    }

    /**
     * Nothing to do when the online library closes or opens.
     */
    @Override
    public void onLibraryDismissed() {
    }

    @Override
    public void onLibraryOpened() {
    }

    /** The layout/background panel's close button. */
    @Override
    public void onCloseClicked() {
        // Closes the online library first, if it is showing, so it does not stay open over a
        // hidden panel.
        if (freeTapView.isOnlineLibShow()) {
            freeTapView.dismissOnlineLibView();
        }
        freeTapView.setVisibility(View.GONE);
        editPanel.setVisibility(View.GONE);
        composeView.setSelectedIndex(-1);
    }

    @Override
    public void onPhotoSelected(int index) {
        // A negative index means deselection and hides every panel.
        showPanel(index >= 0 ? editPanel : null);
    }

    /** The edit bars: swap moves the selected photo to the next place; the other tags open an editor. */
    @Override
    public void itemSelected(String tag, Object par) {
        int selected = composeView.getSelectedIndex();
        // Tools act only on a selected photo.
        if (selected < 0) return;
        if ("swap".equals(tag)) {
            // Swaps with the next place, wrapping around: with 3 photos, index 2 swaps with 0. The
            // selection follows the moved photo.
            int other = (selected + 1) % composeView.getPhotoCount();
            composeView.swapPhotos(selected, other);
            composeView.setSelectedIndex(other);
            return;
        }
        openEditor(tag, selected);
    }

    /** Opens the hub's editor of the tool on the photo: it becomes the edit session's photo. */
    void openEditor(String tag, int index) {
        Intent intent = ProEditMainActivity.editorIntent(this, tag, composeView.getLayer(index).items.get(0));
        // A tool with no editor gets a null intent, and the method returns before writing any
        // file.
        if (intent == null) return;
        try {
            // One fixed cache file is overwritten on each edit. Any failure returns before
            // editingIndex is set, so no editor is started.
            File file = new File(getCacheDir(), "compose_edit.jpg");
            FileOutputStream out = new FileOutputStream(file);
            composeView.getPhoto(index).compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            EditSessionManager.getInstance().loadImage(this, Uri.fromFile(file));
        } catch (Exception e) {
            Log.e(TAG, "cannot hand the photo to the editor", e);
            return;
        }
        // Set only after a successful handoff, so the result is applied to the right place.
        editingIndex = index;
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or any other request, leaves the photo unchanged; editingIndex is
        // reset either way.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && editingIndex >= 0) {
            Bitmap edited = EditSessionManager.getInstance().getCurrentBitmap();
            if (edited != null) {
                composeView.replacePhoto(editingIndex, edited);
            }
        }
        editingIndex = -1;
    }

    /** The picker: "none" first, then the watermarks bundled in assets/watermark. */
    private void initWatermarks() {
        ArrayList<WaterMarkItem> items = new ArrayList<WaterMarkItem>();
        // The "none" entry carries no image and starts out selected.
        WaterMarkItem none = new WaterMarkItem(false, null);
        items.add(none);
        try {
            for (String name : getAssets().list("watermark")) {
                items.add(new WaterMarkItem(true, ImageDownloader.ASSET_PREFIX + "watermark/" + name));
            }
        } catch (Exception e) {
            Log.e(TAG, "no watermarks", e);
        }
        waterMarkContainer.setWaterMarkData(items);
        waterMarkContainer.setWatermarkSelPos(none);
        waterMarkContainer.setWatermarkScrollviewH(getResources().getDimensionPixelSize(R.dimen.compose_watermark_item_size));
        waterMarkContainer.updateWaterMarkData();
    }

    void applyWatermark(WaterMarkItem markItem) {
        // Picking "none" removes the watermark from the collage.
        if (!markItem.hasWatermark) {
            composeView.setWatermark(null);
            return;
        }
        // Loading is asynchronous; a null bitmap keeps whatever watermark was shown before.
        new ImageDownloader(this).loadImage(markItem.imageUrl, true, new ImageDownloader.DownloadCallback() {
            @Override
            public void onDataLoaded(byte[] imageData, String imageUri, String msg) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, String imageUri, String msg) {
                if (bitmap != null) {
                    composeView.setWatermark(bitmap);
                }
            }
        });
    }

    /** Renders the collage at the output size, saves it as a JPEG and opens the share screen. */
    void save() {
        composeView.setSelectedIndex(-1);
        // Deselecting first means render runs with no photo selected; it draws at the full output
        // size, unlike the half-size previews.
        Bitmap result = composeView.render(ResourceManager.getInstance().getOutputSize());
        File file = FileSaver.saveBitmap(result);
        // If storing the file fails, the method just returns and no share screen opens.
        if (file == null) {
            return;
        }
        FileSaver.scanFile(file.getAbsolutePath(), this);
        Intent intent = new Intent(this, NewPhotoShareActivity.class);
        // Passed as a file Uri string under the key NewPhotoShareActivity reads.
        intent.putExtra(NewPhotoShareActivity.EXTRA_IMAGE_URI, Uri.fromFile(file).toString());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes the online library first; only a second press leaves the screen.
        if (freeTapView.isOnlineLibShow()) {
            freeTapView.dismissOnlineLibView();
            return;
        }
        super.onBackPressed();
    }
}
