/*
 * Filter editing on an OpenGL preview. On create, the bundled filters and then those in
 * CommonFilterManager are put into one list and added to the strip in the same order, so a strip
 * index is also a list index. The GL view is built only after the source loads and the image area
 * is laid out, and until then clicks and accept do nothing. The library panel fetches the server's
 * filter list, and a picked or downloaded filter goes through useLibraryFilter, which reuses or
 * appends a strip entry and then selects it. Accept asks the renderer for a snapshot and passes
 * that bitmap to EditorExit.
 */
package com.brinedor.fotoproedit.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.brinedor.adClasses.adListView.ADFilterListView;
import com.brinedor.fotoproedit.activity.filter.FilterManageOnlineView;
import com.brinedor.fotoproedit.activity.filter.TFilterViewCell;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.calmedex.ResourceOnlineLibrary.filter.TCommonFilterInfo;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.imagelib.filter.TPipFilterManger;
import com.calmedex.imagerender.ImageGLSurfaceView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CommonFilterManager;
import unnamed.CommonFilterParser;
import unnamed.HttpRequester;
import unnamed.ImageWorker;
import unnamed.JsonResponseHandler;
import unnamed.JsonUtils;
import unnamed.MaterialUrls;
import unnamed.RectFitter;

/**
 * Filter: the bundled filters and the downloaded ones in a strip; the chosen filter is drawn over
 * the photo at the opacity of the slider. "Library" opens the online filter library, whose
 * downloads join CommonFilterManager and the strip. Accept takes a snapshot of the render.
 */
public class ProEditFilterActivity extends FullscreenActivity implements ProEidtActionBarView.ActionBarAcceptListener,
        ADFilterListView.FilterItemCallback, TFilterViewCell.OnFilterCellListener {
    public static final String directShareExtra = "DIRECT_SHARE";

    private boolean shareMode;
    private boolean directToSave;
    ImageGLSurfaceView glSurfaceView;
    private FrameLayout imageAreaLayout;
    ADFilterListView filterListView;
    SeekBar opacitySeekBar;
    private ToggleButton opacityButton;
    FilterManageOnlineView onlineView;
    /**
     * Kept in step with the strip's items, because useLibraryFilter searches this list by name and
     * uses the position found as the strip index.
     */
    private final ArrayList<TImageFilterInfo> filters = new ArrayList<TImageFilterInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_filter);
        shareMode = getIntent().getBooleanExtra(directShareExtra, false);
        directToSave = getIntent().getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);

        ProEidtActionBarView actionBarView = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView1);
        actionBarView.setActionBarTitle(getString(R.string.ui_proedit_main_filter));
        actionBarView.setOnAcceptListener(this);
        imageAreaLayout = (FrameLayout) findViewById(R.id.ly_imgae_area);
        filterListView = (ADFilterListView) findViewById(R.id.tADFilterListView);
        filterListView.setCallback(this);
        opacityButton = (ToggleButton) findViewById(R.id.opacity_btn);
        opacitySeekBar = (SeekBar) findViewById(R.id.scn_opacity_seekbar);
        opacitySeekBar.setMax(100);
        opacitySeekBar.setProgress(100);
        // All three texts are set together, so checking or unchecking the toggle never changes the
        // label it shows.
        opacityButton.setText("100%");
        opacityButton.setTextOn("100%");
        opacityButton.setTextOff("100%");
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The GL view may not exist yet, but the percentage label is updated either way.
                if (glSurfaceView != null) {
                    glSurfaceView.setOpacity(progress / 100.0f);
                }
                opacityButton.setText(progress + "%");
                opacityButton.setTextOn(progress + "%");
                opacityButton.setTextOff(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the toggle is checked the slider is hidden, and INVISIBLE keeps its space
                // in the layout.
                opacitySeekBar.setVisibility(opacityButton.isChecked() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        onlineView = (FilterManageOnlineView) findViewById(R.id.filter_online_view);
        onlineView.setFilterCellLisener(this);
        onlineView.setImageWorker(new ImageWorker(this, getResources().getDimensionPixelSize(R.dimen.online_image_thumbnail_size)));
        findViewById(R.id.library_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLibrary();
            }
        });

        TPipFilterManger bundled = new TPipFilterManger();
        for (String name : bundled.getmKeyOderArray()) {
            filters.add(bundled.getmFilterDict().get(name));
        }
        // Filters already held by CommonFilterManager join after the bundled ones, in that
        // manager's key order.
        for (String name : CommonFilterManager.getInstance().getmKeyOderArray()) {
            filters.add(CommonFilterManager.getInstance().getmFilterDict().get(name));
        }
        for (TImageFilterInfo info : filters) {
            filterListView.addFilterItem(info);
        }

        EditorExit.loadSource(getIntent(), new EditorExit.SourceListener() {
            @Override
            public void onSourceLoaded(final Bitmap bitmap) {
                if (bitmap == null) {
                    finish();
                    return;
                }
                // Posting the call delays it until after layout, so the width and height read in
                // showImage come from a laid-out view.
                imageAreaLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        showImage(bitmap);
                    }
                });
            }
        });
    }

    private void showImage(Bitmap bitmap) {
        Rect bounds = new Rect(0, 0, imageAreaLayout.getWidth(), imageAreaLayout.getHeight());
        // The GL view is given the size that RectFitter.fit returns for the photo within the image
        // area's bounds.
        Rect fitted = RectFitter.fit(bounds, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        glSurfaceView = new ImageGLSurfaceView(this);
        glSurfaceView.setSourceBitmap(bitmap);
        // Adding the view at index 0 makes the FrameLayout draw it first, under the area's other
        // children.
        imageAreaLayout.addView(glSurfaceView, 0, new FrameLayout.LayoutParams(fitted.width(), fitted.height(), Gravity.CENTER));
    }

    @Override
    public void onItemClicked(TImageFilterInfo info, int index, View itemView) {
        if (glSurfaceView == null) {
            return;
        }
        // Each selection restarts at full opacity. Opacity is set directly here because
        // setProgress(100) calls the listener only when the progress actually changes.
        filterListView.setItemSelected(index, itemView);
        glSurfaceView.setFilterName(info.filterName);
        glSurfaceView.setOpacity(1.0f);
        opacitySeekBar.setProgress(100);
        opacityButton.setVisibility(View.VISIBLE);
        // The slider's visibility follows the toggle's current state, as it does in the toggle's
        // own click handler.
        opacitySeekBar.setVisibility(opacityButton.isChecked() ? View.INVISIBLE : View.VISIBLE);
    }

    /** Opens the online library and fills it from the filter list of the materials server. */
    void openLibrary() {
        onlineView.setVisibility(View.VISIBLE);
        HttpRequester requester = new HttpRequester();
        requester.setTimeout(20000);
        requester.getJson(CalmedexApplication.appContext, MaterialUrls.getFilterMaterialListUrl(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ArrayList<TCommonFilterInfo> infos = new ArrayList<TCommonFilterInfo>();
                // A null response or a missing "data" array gives an empty list, and entries the
                // parser returns as null are skipped.
                JSONArray data = response == null ? null : JsonUtils.getJsonArray(response, "data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    TCommonFilterInfo info = CommonFilterParser.parseCommonFilterInfo(JsonUtils.getJsonObject(data, i));
                    if (info != null) {
                        infos.add(info);
                    }
                }
                // The parsed list reaches the panel only if its adapter exists; otherwise it is
                // dropped.
                if (onlineView.adapter != null) {
                    onlineView.handleData(infos);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // On any failure the panel closes, and the user is back at the strip.
                closeLibrary();
            }
        });
    }

    private void closeLibrary() {
        onlineView.setVisibility(View.INVISIBLE);
    }

    /** Applies a filter of the library: added to the strip if new, then selected. */
    private void useLibraryFilter(TImageFilterInfo info) {
        // If the manager already holds a filter with the same resId, its instance is used instead
        // of the library's.
        TImageFilterInfo known = CommonFilterManager.getInstance().findFilterByResId(info.resId);
        if (known != null) {
            info = known;
        }
        int index = -1;
        // Filters are matched by filterName, entries with a null name are skipped, and with no
        // break the last match wins.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).filterName != null && filters.get(i).filterName.equals(info.filterName)) {
                index = i;
            }
        }
        // A new filter is appended to both the list and the strip, which keeps their indexes
        // aligned.
        if (index < 0) {
            filters.add(info);
            filterListView.addFilterItem(info);
            index = filters.size() - 1;
        }
        closeLibrary();
        // If the GL view does not exist yet, onItemClicked returns early, but the filter stays
        // added to the strip.
        onItemClicked(info, index, filterListView.getItemView(index));
    }

    @Override
    public void onItemClicked(TCommonFilterInfo filterInfo, boolean fullScreen) {
        useLibraryFilter(filterInfo);
    }

    @Override
    public void onDownloadFinished() {
    }

    @Override
    public void onDownloadResult(boolean success, TCommonFilterInfo filterInfo) {
        if (success && filterInfo != null) {
            useLibraryFilter(filterInfo);
        }
    }

    @Override
    public void onDownloadProgress(TCommonFilterInfo filterInfo, float progress) {
    }

    @Override
    public void onBackClicked() {
        closeLibrary();
    }

    @Override
    public void onAccept() {
        if (glSurfaceView == null) {
            return;
        }
        // The Handler is created on the UI thread, so the snapshot bitmap in msg.obj reaches
        // EditorExit on that thread.
        glSurfaceView.getRender().requestSnapshot(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                EditorExit.accept(ProEditFilterActivity.this, (Bitmap) msg.obj, shareMode, directToSave);
            }
        });
        // Requesting a render makes a frame get drawn, and the snapshot is taken during it.
        glSurfaceView.requestRender();
    }

    @Override
    public void onCancel() {
        // While the library panel is showing, cancel or back only closes the panel.
        if (onlineView.getVisibility() == View.VISIBLE) {
            closeLibrary();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
