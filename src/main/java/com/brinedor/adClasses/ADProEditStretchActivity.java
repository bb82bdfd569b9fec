/*
 * Lets the user stretch the session's current bitmap along one axis with a slider, then saves it
 * and either opens a share screen or hands the image to a compose screen. onCreate parses optional
 * compose entries from the intent's JSON and shows the session bitmap in stretchView. Tapping the
 * start area enters stretch mode, where slider moves drive the stretch. A save from the sculpt bar
 * makes the stretched bitmap the new sourceBitmap, while going back discards it. Accept saves
 * sourceBitmap through EditSessionManager, and its callback picks the compose path when compose
 * entries exist, downloading the first one if needed.
 */
package com.brinedor.adClasses;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brinedor.fotoproedit.activity.stretch.StretchImageView;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.fotoproedit.view.ui.scroll.TProEditStretchBottomBar;
import com.brinedor.fotoproedit.view.ui.scroll.TProEditStretchSculptBar;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;

import io.monsterx.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapRecycler;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.MagInfoDownloader;
import unnamed.ProEditActionListener;
import unnamed.ResourceManager;

public class ADProEditStretchActivity extends FullscreenActivity implements MagInfoDownloader.MagDownloadListener,
        ProEidtActionBarView.ActionBarAcceptListener,TProEditStretchSculptBar.SculptActionListener,ProEditActionListener{


    ProEidtActionBarView actionBarView;
    StretchImageView stretchView;
    FrameLayout bottomLayout;
    FrameLayout bottomTipLayout;
    TProEditStretchBottomBar bottomBar;
    TProEditStretchSculptBar sculptBar;
    FrameLayout startAreaLayout;
    SeekBar     colorSlider;
    View        sketchSliderView;
    ProgressDialog      progressDialog;

    /**
     * Stretch axis, true until itemSelected receives "horizonal"; it also decides where the slider
     * is placed when stretch mode starts.
     */
    boolean isVerticalStretch = true;

    /**
     * Raw JSON from the launching intent, kept so openComposeActivity can forward it unchanged;
     * stays null when the extra is absent.
     */
    String  kadInfoJson;
    private Bitmap sourceBitmap;

    /**
     * Stays null when no magInfos were parsed; a non-empty list sends accept to the compose flow,
     * and only its first entry is ever used.
     */
    ArrayList<TPhotoComposeInfo> composeInfos=null;
    TPhotoMagComposeManager magComposeManager;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.color.switch_thumb_normal_material_dark);
        // The extra is optional; without it composeInfos stays null and accept goes straight to
        // saving and sharing.
        if(getIntent() != null && getIntent().hasExtra("kadinfojsonstring")){
            kadInfoJson=getIntent().getStringExtra("kadinfojsonstring");
            parseKadInfoJson(kadInfoJson);

        }
        // Screen size in pixels, captured by the click listener below to position the slider.
        float   displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        float   displayHeight = getWindowManager().getDefaultDisplay().getHeight();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getResources().getString(com.calmedex.activity.R.string.processing_tip));
        progressDialog.setCancelable(false);

        actionBarView = (ProEidtActionBarView) findViewById(com.calmedex.activity.R.id.proEidtActionBarView1);
        String title = getString(com.calmedex.activity.R.string.ui_proedit_main_stretch);
        actionBarView.setActionBarTitle(title);
        actionBarView.setOnAcceptListener(this);

        bottomBar = (TProEditStretchBottomBar) findViewById(com.calmedex.activity.R.id.t_common_bar);
        bottomBar.setListner(this);

        sculptBar = (TProEditStretchSculptBar) findViewById(com.calmedex.activity.R.id.t_tip_bar);
        sculptBar.setCallback(this);

        bottomLayout = (FrameLayout)findViewById(com.calmedex.activity.R.id.ly_bottom);
        bottomTipLayout = (FrameLayout)findViewById(com.calmedex.activity.R.id.ly_bottom_tip);

        stretchView = (StretchImageView) findViewById(com.calmedex.activity.R.id.img_display);

        // sourceBitmap starts as the session's current bitmap and is replaced by each successful
        // save in onSaveUpClicked.
        sourceBitmap = EditSessionManager.getInstance().getCurrentBitmap();
        stretchView.setDrawable(new BitmapDrawable(this.getResources(), sourceBitmap), 0, 0);

        startAreaLayout = (FrameLayout)findViewById(com.calmedex.activity.R.id.btn_start_area);

        // Entering stretch mode hides the main bars, shows the tip bar and slider, and recentres
        // the slider before starting the crop.
        startAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actionBarView.setVisibility(View.INVISIBLE);
                startAreaLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
                bottomTipLayout.setVisibility(View.VISIBLE);
                sketchSliderView.setVisibility(View.VISIBLE);

                // 50 is the neutral point because onProgressChanged passes progress - 50, so this
                // position means a stretch of 0.
                colorSlider.setProgress(50);

                if (BitmapRecycler.isSupported()) {
                    //竖着
                    if (isVerticalStretch) {
                        // Rotated -90 degrees so the slider runs vertically near the screen
                        // centre; on a 1080-pixel-wide screen at density 2 the X is 540 - 30 =
                        // 510.
                        sketchSliderView.setX(displayWidth / 2 - dpToPx(ADProEditStretchActivity.this, 15));
                        sketchSliderView.setY(displayHeight / 2 - dpToPx(ADProEditStretchActivity.this, 56));
                        sketchSliderView.setRotation(-90);
                    }
                    //横着
                    else {
                        // For a horizontal stretch the slider lies flat, 5 dp from the left edge
                        // and 100 dp above the bottom.
                        sketchSliderView.setX(dpToPx(ADProEditStretchActivity.this, 5));
                        sketchSliderView.setY(displayHeight - dpToPx(ADProEditStretchActivity.this, 100));
                        sketchSliderView.setRotation(0);
                    }
                }

                startCropImage();

            }
        });

        // Assigned after the click listener is set, which works because the listener reads the
        // field only when tapped.
        sketchSliderView = (FrameLayout)findViewById(com.calmedex.activity.R.id.ly_sketchSliderView);

        colorSlider = (SeekBar)findViewById(com.calmedex.activity.R.id.color_slider);

        colorSlider.setProgress(50);

        colorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (colorSlider != null) {
                    // Turns progress into a signed offset around 50: progress 80 gives a stretch
                    // value of 30, progress 20 gives -30.
                    stretchView.stretchWithSliderValue(progress - 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Expects an object holding data.magInfos as an array; if either key is missing or null,
     * composeInfos is left as it was, and a JSON parse error is only printed.
     */
    public void parseKadInfoJson(String kadJsonString){
        try {
            JSONObject jsonObject=new JSONObject(kadJsonString);

            if(!jsonObject.isNull("data")) {

                JSONObject obj = jsonObject.getJSONObject("data");

                if(!obj.isNull("magInfos")){
                    parseMagInfos(obj.getJSONArray("magInfos"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one TPhotoComposeInfo per array entry. Any exception ends the loop silently, so
     * entries read before the failing one stay in the list.
     */
    public void  parseMagInfos(JSONArray jsonArray){
        try {

            if(composeInfos==null){
                composeInfos = new ArrayList<TPhotoComposeInfo>();
            }


            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = jsonArray.getJSONObject(i);

                TPhotoComposeInfo composeInfo = new TPhotoComposeInfo();

                // getString also returns JSON numbers as text, so both "12" and 12 parse here,
                // while non-numeric text throws and stops parsing.
                composeInfo.resId = Integer.parseInt(obj.getString("rid"));
                composeInfo.icon = obj.getString("icon");
                composeInfo.width = Integer.parseInt(obj.getString("width"));
                composeInfo.height = Integer.parseInt(obj.getString("height"));


                composeInfos.add(composeInfo);

            }


        }catch (Exception e){

        }
    }



    /**
     * Shows the progress dialog, releases the view's image, then saves sourceBitmap; the save
     * callback chooses between the compose and share paths.
     */
    @Override
    public void onAcceptClicked() {
        Log.i("clicked","clicked");

        progressDialog.show();

        try {
            // True only while sourceBitmap exists and is not recycled; it is passed as the last
            // argument of saveImage.
            boolean needRecycle= sourceBitmap!=null && !sourceBitmap.isRecycled()?true:false;
            stretchView.recycleImage();

            EditSessionManager.getInstance().saveImage(sourceBitmap, new EditSessionManager.ImageSavedListener() {
                @Override
                public void imageSaved(String path) {
                    progressDialog.dismiss();
                    // A non-empty compose list takes the compose path; the dialog was just
                    // dismissed, and openOrDownloadCompose shows it again if a download is needed.
                    if(composeInfos!=null && composeInfos.size()>0){
                        openOrDownloadCompose();

                    }else{

                        // Otherwise it re-reads the session's current bitmap, writes it to a file,
                        // registers the file with the media scanner and opens the share screen
                        // with its file URI.
                        Bitmap bitmap = EditSessionManager.getInstance().getCurrentBitmap();

                        if(bitmap != null){
                            try {
                                File savedFile = FileSaver.saveBitmap(bitmap);
                                FileSaver.notifyMediaScanner(savedFile.getAbsolutePath(), ADProEditStretchActivity.this);
                                Uri photoUri = Uri.fromFile(savedFile);

                                if (photoUri != null) {
                                    Intent intent = new Intent(ADProEditStretchActivity.this, NewPhotoShareActivity.class);
                                    intent.putExtra("PhotoShareActivity_ToShareImageUri", photoUri.toString());
                                    startActivity(intent);
                                    ADProEditStretchActivity.this.overridePendingTransition(R.dimen.abc_action_bar_elevation_material, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // The bitmap is recycled after the share screen is started, and also
                            // when writing or sharing threw.
                            if(bitmap!=null && !bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                        }



                    }

                }
            },needRecycle);
        }catch (Exception e){
            // If saving throws, the dialog is closed so the screen is not left blocked.
            e.printStackTrace();
            progressDialog.dismiss();


            ADProEditStretchActivity.this.overridePendingTransition(0, com.calmedex.activity.R.anim.slide_out_bottom);
        }




    }

    @Override
    public void onCancelClicked() {

        // The view's image is released and the activity finishes with RESULT_CANCELED;
        // sourceBitmap is not saved.
        stretchView.recycleImage();

        this.setResult(RESULT_CANCELED);
        this.finish();

        ADProEditStretchActivity.this.overridePendingTransition(0, com.calmedex.activity.R.anim.slide_out_bottom);

    }

    public void startCropImage(){
        stretchView.startCropImage();
    }

    @Override
    public void itemSelected(String tag, Object value) {

        // Tags are matched literally as "vertical" and "horizonal"; any other tag leaves the axis
        // unchanged.
        if(tag.compareTo("vertical") == 0){
            isVerticalStretch = true;
            stretchView.changeStretchStyleVertical(isVerticalStretch);
        }
        else if(tag.compareTo("horizonal") == 0){
            isVerticalStretch = false;
            stretchView.changeStretchStyleVertical(isVerticalStretch);
        }

    }

    @Override
    public void onBackUpClicked() {

        // Leaves stretch mode without keeping the stretch: the main bars come back and the view is
        // redrawn through redisplayLineDrawable over the unchanged source.
        actionBarView.setVisibility(View.VISIBLE);
        startAreaLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomTipLayout.setVisibility(View.INVISIBLE);
        sketchSliderView.setVisibility(View.INVISIBLE);

        stretchView.redisplayLineDrawable();
    }

    @Override
    public void onResetClicked() {
        // Sets the stretch to 0 and the slider to its midpoint; if the progress changes, the
        // listener fires again with 50 - 50 = 0.
        if (colorSlider != null) {
            stretchView.stretchWithSliderValue(0);
            colorSlider.setProgress(50);
        }
    }

    @Override
    public void onSaveUpClicked() {
        actionBarView.setVisibility(View.VISIBLE);
        startAreaLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomTipLayout.setVisibility(View.INVISIBLE);
        sketchSliderView.setVisibility(View.INVISIBLE);

        Bitmap saveImage = null;
        try{

            // getSaveBitmap may throw; the exception is logged and handled like a null result.
            saveImage = stretchView.getSaveBitmap(sourceBitmap);
        }
        catch (Exception e){

            Crashlytics.logException(e);

        }

        if(saveImage != null){

            // The stretched result becomes the new source, so later stretches build on it; without
            // a result the view just redraws.
            sourceBitmap = saveImage;
            stretchView.setDrawable(new BitmapDrawable(this.getResources(), sourceBitmap), 0, 0);

        }else{
            stretchView.redisplayLineDrawable();
        }
    }

    /**
     * Convert Dp to Pixel
     */
    public int dpToPx(Context context, float dp){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 2.75 is 41.25 +
        // 0.5 = 41.75, which becomes 41.
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Fetched lazily and cached; if ResourceManager returns null, it is asked again on the next
     * call.
     */
    public TPhotoMagComposeManager getMagComposeManager(){
        if(magComposeManager == null){
            magComposeManager = ResourceManager.getInstance().getMagComposeManager();
        }

        return magComposeManager;
    }

    /**
     * Only the first compose entry counts: if its resource already exists the compose screen
     * opens, otherwise a download starts whose result arrives in downloadFinished or
     * downloadFailed.
     */
    private void openOrDownloadCompose(){
        if(getMagComposeManager() != null){
            if(composeInfos.get(0) != null){
                if(getMagComposeManager().isExistedByResId(composeInfos.get(0).resId)){
                    openComposeActivity();
                }else{

                    progressDialog.show();

                    MagInfoDownloader.getInstance().downloadMagInfo(composeInfos.get(0), this);
                }
            }
        }
    }

    /**
     * Sends the session's temp file as the single selected image, along with the first entry's
     * resId and the original JSON string.
     */
    private void openComposeActivity(){
        Intent intent = new Intent(this, ADMagComposeActivity.class);

        ArrayList<String> selectImgs = new ArrayList<String>();

        String uri = Uri.fromFile(EditSessionManager.getInstance().getTempFile()).toString();
        selectImgs.add(uri);

        intent.putStringArrayListExtra("SelectedImageUriStrings", selectImgs);

        intent.putExtra("SelectedComposeInfoResId", composeInfos.get(0).resId);

        intent.putExtra("SelectedComposeInfosStrings",kadInfoJson);


        startActivity(intent);
    }

    @Override
    public void downloadStart(TPhotoComposeInfo info) {

    }


    @Override
    public void downloadFinished(TPhotoComposeInfo info) {


        try{
            // The dialog is dismissed only while the activity is still running; an exception from
            // dismissing is logged rather than thrown.
            if(progressDialog != null && ! this.isFinishing()){
                progressDialog.dismiss();
            }
        }catch(Exception e){
            Crashlytics.logException(e);
        }
        if(info != null)
        {


            // Registers the finished download with the manager, then opens the compose screen only
            // if it is the entry this screen was waiting for.
            getMagComposeManager().MagInfoDownloadFinished(info);
            if(info.resId == composeInfos.get(0).resId){

                openComposeActivity();
            }

        }

    }


    @Override
    public void downloadProgress(TPhotoComposeInfo info, float progress) {

    }


    @Override
    public void downloadFailed(TPhotoComposeInfo info) {

        try{
            // On failure the dialog is closed and a toast is shown, and the user stays on this
            // screen.
            if(progressDialog != null && ! this.isFinishing()){
                progressDialog.dismiss();
            }
        }catch(Exception e){

        }

        Toast.makeText(this, this.getResources().getString(com.calmedex.activity.R.string.download_failed), Toast.LENGTH_SHORT).show();

    }


}
