/*
 * Shows an online library of mosaic resources in a list and returns the picked resource id to the
 * caller as result 1000. On create it builds an image loader, lays the library layout over the
 * content, and loads data: a cached JSON entry is parsed first, and only when that fails is the
 * list fetched over HTTP, with the response cached when it parses. Parsed entries go into one list
 * that the adapter, created after the first layout pass, reads directly, so later parses show up
 * after notifyDataSetChanged. A progress dialog covers the loading and is dismissed once the cache
 * hit, fetch success or fetch failure is handled.
 */
package com.brinedor.fotoproedit.activity.mosaic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brinedor.comlib.util.ImageCache;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.utility.ui.ProcessDialogFragment;

import io.monsterx.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.OnlineIconLoader;
import unnamed.OnlineJsonParser;
import unnamed.MaterialUrls;
import unnamed.HttpRequester;
import unnamed.JsonResponseHandler;
import unnamed.ImageWorker3;
import unnamed.JsonCache;
import unnamed.JsonUtils;
import unnamed.DensityUtil;

public class MosaicLibraryActivity extends FullscreenActivity {
    private JsonCache jsonCache;

    private ListView gridListView = null;
    private OnlineMosaicGridViewAdapter adapter = null;

    /**
     * Filled in place by parseOnlineData and handed by reference to the adapter; reassigning it
     * instead of clearing and adding would leave the adapter reading the old list.
     */
    private ArrayList<TResInfo> resInfos = new ArrayList<TResInfo>();
    /**
     * Non-null only while a dialog is showing, which lets showProgressDialog and
     * dismissProgressDialog keep at most one dialog up.
     */
    private ProcessDialogFragment progressDialog;

    private View rootView;

    private ImageWorker3 imageWorker;
    private TMosaicViewCell.ItemClickListener itemListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.color.bright_foreground_material_light);

        jsonCache = CalmedexApplication.jsonCache;
        initImageWorker();

        // Picking a cell ends the activity with result code 1000 and the cell's resId in the extra
        // named resId.
        itemListener = new TMosaicViewCell.ItemClickListener() {
            @Override
            public void onItemClick(TMosaicResInfo info) {
                Intent intent = new Intent();
                intent.putExtra("resId", info.resId);
                setResult(1000, intent);
                finish();
            }
        };

        rootView = LayoutInflater.from(this).inflate(com.calmedex.activity.R.layout.onlineshow_fragment_no_ad, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        addContentView(rootView, layoutParams);

        // Runs before the adapter exists: a cache hit fills resInfos now, and the adapter created
        // after the first layout sees those entries because it reads the same list.
        loadLibraryData();

        final FrameLayout preLayout = (FrameLayout) rootView.findViewById(com.calmedex.activity.R.id.layout_pre);

        // Tapping this layout also returns result 1000, but with no resId extra.
        preLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                setResult(1000, intent);

                finish();
            }
        });

        gridListView = (ListView) rootView.findViewById(com.calmedex.activity.R.id.listview);

        gridListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the adapter is built once,
                // after the list has been laid out.
                gridListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        adapter = new OnlineMosaicGridViewAdapter(MosaicLibraryActivity.this, resInfos, getImageWorker(), gridListView, itemListener);
                        gridListView.setAdapter(adapter);
                    }
        });


    }

    /**
     * Thumbnails go through a disk-backed cache stored as PNG, with 5 percent of memory for the
     * in-memory part; the cache is attached through the support fragment manager.
     */
    private void initImageWorker() {
        Context context = getApplicationContext();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, ImageCache.DEFAULT_CACHE_DIR);
        cacheParams.diskCacheEnabled = true;

        cacheParams.compressFormat = Bitmap.CompressFormat.PNG;

        float memoryPercent = 0.05f;

        cacheParams.setMemCacheSizePercent(memoryPercent);

        // Icons are loaded at the thumbnail dimension in pixels.
        imageWorker = new OnlineIconLoader(this, getThumbnailSize());
        imageWorker.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.dimen.abc_text_size_display_4_material);
    }

    private ImageWorker3 getImageWorker() {
        return imageWorker;
    }

    private int getThumbnailSize() {

        return getResources().getDimensionPixelSize(com.calmedex.activity.R.dimen.online_image_thumbnail_size);
    }

    /**
     * Nothing loads without a network connection, even when a cached copy exists; the user gets an
     * alert whose OK button only closes it, and the list stays empty.
     */
    private void loadLibraryData() {
        if (DensityUtil.isNetworkAvailable(this)) {
            showProgressDialog();
            JSONObject cached = jsonCache.get("json_newMosaicOnline_library");
            // A null, empty or unusable cached object makes parseOnlineData return false and
            // starts the network fetch; the dialog shown above stays up until that fetch ends.
            if (!parseOnlineData(cached))
                fetchOnlineData();
            else
                dismissProgressDialog();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(com.calmedex.activity.R.string.tip));
            builder.setMessage(getResources().getString(com.calmedex.activity.R.string.network_connect_error));
            builder.setPositiveButton(getResources().getString(com.calmedex.activity.R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Returns true only when the object holds a non-empty data array; the list is then cleared and
     * refilled with entries whose parsed info has a zipUrl, each marked as a network resource. For
     * example, a data array of four entries where one lacks zipUrl yields three items and true. A
     * missing or empty array returns false and leaves the list as it was; an exception also
     * returns false, after whatever clearing and adding had already happened.
     */
    private boolean parseOnlineData(JSONObject results) {
        try {
            if (results == null || results.length() == 0) {
                return false;
            }

            if (results instanceof JSONObject && results.length() > 0) {
                JSONArray dataObjArr = JsonUtils.getJsonArray(results, "data");
                if (dataObjArr != null && dataObjArr.length() > 0) {
                    resInfos.clear();
                    for (int index = 0; index < dataObjArr.length(); ++index) {
                        JSONObject jsonData = JsonUtils.getJsonObject(dataObjArr, index);

                        if (jsonData != null && jsonData instanceof JSONObject) {
                            TResInfo templeteInfo = OnlineJsonParser.parseResInfo(jsonData, EOnlineResType.MOSAIC);
                            if (templeteInfo != null && templeteInfo.zipUrl != null) {
                                templeteInfo.setResType(EResType.NETWORK);
                                resInfos.add(templeteInfo);
                            }
                        }
                    }
                    // Before the first layout the adapter is still null; it picks up the list when
                    // it is created.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    private void fetchOnlineData() {
        // A no-op if loadLibraryData already showed the dialog.
        showProgressDialog();
        String jsonUrl = MaterialUrls.getDoodleAltUrl();
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.setTimeout(20000);
        httpRequester.getJson(CalmedexApplication.appContext, jsonUrl, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                dismissProgressDialog();

                // Only a 200 status with a body that parses into a non-empty data array is cached;
                // the old entry is removed first and the new one is stored with a lifetime of 300
                // in the cache's units.
                if (statusCode == 200 && response != null) {
                    boolean parseSuccess = parseOnlineData(response);
                    if (parseSuccess) {
                        jsonCache.remove("json_newMosaicOnline_library");
                        jsonCache.put("json_newMosaicOnline_library", response, 300);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseErrorMessage) {
                // On failure the list is left as it was; no retry or message follows.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Creates the dialog only when none is showing and makes it non-cancelable so it stays until
     * dismissed in code; failures to show are swallowed.
     */
    public void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = ProcessDialogFragment.newInstance(getResources().getString(com.calmedex.activity.R.string.processing_tip));
                progressDialog.setCancelable(false);
                progressDialog.show(getSupportFragmentManager(), "process");
            }
        } catch (Exception e) {

        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                // dismissAllowingStateLoss lets this run from a network callback that arrives
                // after the activity saved its state; clearing the field lets a later
                // showProgressDialog create a fresh dialog.
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }

    }
}
