/*
 * Hosts a full-screen stretch editor. A bitmap is loaded either from the shared edit session or,
 * when the launching intent asks for a direct save, decoded from a passed image URI through a
 * batch processor, and is then shown in a StretchImageView. Tapping the start area hides the
 * normal controls, shows the sculpt bar and a slider, and starts the view's crop mode, and slider
 * moves stretch the image live. The sculpt bar's save replaces the held bitmap with the view's
 * rendered result, while its back button drops the change. Accept then sends the final bitmap to
 * one of three outputs chosen by the intent flags: share, write back to the edit session, or save
 * to a temp file and open the main editor.
 */
package com.brinedor.fotoproedit.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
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
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.BatchImageProcessor;
import unnamed.MaterialUrls;
import unnamed.AppConstants2;
import unnamed.BitmapFileSaver;
import unnamed.BitmapRecycler;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.ProEditActionListener;
import unnamed.ResourceManager;

public class ProEditStretchActicity extends FullscreenActivity implements ProEidtActionBarView.ActionBarAcceptListener, TProEditStretchSculptBar.SculptActionListener, ProEditActionListener {

    /**
     * The current working image, replaced by each successful sculpt save and read by every output
     * path in onAccept.
     */
    private Bitmap bitmap;

    ProEidtActionBarView actionBarView;

    TProEditStretchBottomBar bottomBar;

    TProEditStretchSculptBar sculptBar;
    /**
     * Read from the launching intent; when true, the image comes from a URI extra instead of the
     * edit session, and accept saves to a temp file and opens the main editor.
     */
    private boolean isDirectedToSave = false;
    /**
     * When true, accept takes the share path, which is checked before isDirectedToSave.
     */
    private boolean shareMode = false;
    /**
     * Intent extra key that callers use to turn on shareMode.
     */
    public static String directShareExtra = "DIRECT_SHARE";
    StretchImageView stretchImageView;
    FrameLayout bottomLayout;
    FrameLayout bottomTipLayout;
    FrameLayout startAreaLayout;

    SeekBar colorSlider;
    View sketchSliderView;


    ProgressDialog progressDialog;
    BatchImageProcessor processor;
    /**
     * Set through itemSelected; picks the stretch direction and decides where the slider is placed
     * and how it is rotated when sculpt mode opens.
     */
    boolean isVertical = true;
    /**
     * Receives the batch decode started by processImages; only the first bitmap of the result list
     * is used.
     */
    BatchImageProcessor.CropImagesListener processListener = new BatchImageProcessor.CropImagesListener() {

        @Override
        public void StartProcessing(int requestCode) {

        }

        @Override
        public void DidProcessed(ArrayList<Bitmap> bitmaps, int requestCode) {
            // A null first entry is treated as a failed decode, so the screen shows an error and
            // closes instead of staying empty.
            Bitmap bitmap = bitmaps.get(0);
            if (bitmap == null) {
                progressDialog.dismiss();
                Toast.makeText(ProEditStretchActicity.this.getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                ProEditStretchActicity.this.finish();
                return;
            }
            ProEditStretchActicity.this.bitmap = bitmap;
            if (ProEditStretchActicity.this.bitmap != null) {
                progressDialog.dismiss();
                showBitmap();
            }
        }


    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(io.monsterx.R.color.switch_thumb_normal_material_dark);

        // 获取屏幕的宽度
        final float screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        final float screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.processing_tip));
        // Not cancelable, so the user cannot dismiss it while a background load or save is
        // running.
        progressDialog.setCancelable(false);


        actionBarView = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView1);
        String titleString = getString(R.string.ui_proedit_main_stretch);

        actionBarView.setActionBarTitle(titleString);
        actionBarView.setOnAcceptListener(this);



        bottomBar = (TProEditStretchBottomBar) findViewById(R.id.t_common_bar);
        bottomBar.setListner(this);

        sculptBar = (TProEditStretchSculptBar) findViewById(R.id.t_tip_bar);
        sculptBar.setCallback(this);

        bottomLayout = (FrameLayout) findViewById(R.id.ly_bottom);
        bottomTipLayout = (FrameLayout) findViewById(R.id.ly_bottom_tip);


        stretchImageView = (StretchImageView) findViewById(R.id.img_display);

        startAreaLayout = (FrameLayout) findViewById(R.id.btn_start_area);
        // Entering sculpt mode hides the action bar, start area and bottom bar, shows the tip bar
        // and slider, resets the slider, and then starts crop mode on the view.
        startAreaLayout.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {
                actionBarView.setVisibility(View.INVISIBLE);
                startAreaLayout.setVisibility(View.INVISIBLE);

                bottomLayout.setVisibility(View.INVISIBLE);
                bottomTipLayout.setVisibility(View.VISIBLE);

                sketchSliderView.setVisibility(View.VISIBLE);

                // If the slider was elsewhere, moving it to 50 fires onProgressChanged with 0, so
                // the image goes back to unstretched before cropping begins.
                colorSlider.setProgress(50);

                // setX, setY and setRotation exist only from Honeycomb on, so on older versions
                // the slider keeps its layout position.
                if (BitmapRecycler.hasHoneycomb()) {
                    // For example, on a 1080x1920 screen at density 3, the vertical case gives x =
                    // 540 - 45 = 495 and y = 960 - 168 = 792, rotated -90 to stand upright. The
                    // horizontal case gives x = 15 and y = 1920 - 300 = 1620.
                    if (isVertical) {
                        sketchSliderView.setX(screenWidth / 2 - dpToPx(ProEditStretchActicity.this, 15));
                        sketchSliderView.setY(screenHeight / 2 - dpToPx(ProEditStretchActicity.this, 56));
                        sketchSliderView.setRotation(-90);
                    } else {
                        sketchSliderView.setX(dpToPx(ProEditStretchActicity.this, 5.f));
                        sketchSliderView.setY(screenHeight - dpToPx(ProEditStretchActicity.this, 100.f));
                        sketchSliderView.setRotation(0);
                    }
                }
                startCrop();
            }
        });
        // These are looked up after the click listener is set. The listener reads them only when
        // tapped, and by then onCreate has assigned them.
        sketchSliderView = (FrameLayout) findViewById(R.id.ly_sketchSliderView);
        colorSlider = (SeekBar) findViewById(R.id.color_slider);


        colorSlider.setProgress(50);
        colorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Maps the slider to a signed stretch amount around the neutral 50. For example,
            // progress 80 gives 30 and progress 20 gives -30.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (ProEditStretchActicity.this.colorSlider == null) {
                    return;
                }
                stretchImageView.stretchWithSliderValue(i - 50);
            }
        });

        // A true KISDERECTEDTOSAVE_STRING together with a KIMAGEURI string makes the bitmap load
        // through processImages. Otherwise the edit session supplies it below.
        Intent intent = getIntent();
        if (intent != null) {
            isDirectedToSave = intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);
            shareMode = intent.getBooleanExtra(directShareExtra, false);
            if (isDirectedToSave) {
                String fileStr = intent.getStringExtra("KIMAGEURI");
                if (fileStr != null) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    Uri uri = Uri.parse(fileStr);
                    uris.add(uri);
                    processImages(uris);
                }
            }
        }
        // Shown for both load paths; processListener or the thread below dismisses it once a
        // bitmap arrives or loading fails.
        progressDialog.show();

        if (!isDirectedToSave) {
            // The edit-session bitmap is fetched off the UI thread, and results are posted back
            // with runOnUiThread because the dialog and views must be touched on the UI thread. A
            // null bitmap closes the screen without a message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bitmap = EditSessionManager.getInstance().getEditBitmap();
                    if (bitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ProEditStretchActicity.this.finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                showBitmap();
                            }
                        });
                    }
                }
            }).start();
        }
    }


    /**
     * Wraps the URI list in a one-element array for process, and the decoded result comes back
     * through processListener. Exceptions during setup are only printed and are not shown to the
     * user.
     */
    private void processImages(ArrayList<Uri> paths) {
        try {
            processor = new BatchImageProcessor();
            processor.setProcessListener(processListener);
            processor.setImageUris(paths);
            // Decode quality follows the app's stored image quality setting.
            int mQualityValue = MaterialUrls.getImageQualitySetting();
            processor.setImageQuality(mQualityValue);

            ArrayList<Uri>[] array = new ArrayList[1];
            array[0] = paths;
            processor.process(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the current bitmap in a new drawable on each call, so it serves both after loading and
     * to restore the view after a failed temp save.
     */
    private void showBitmap() {
        stretchImageView.setDrawable(new BitmapDrawable(getResources(), bitmap), 0, 0);
    }




    /**
     * The view's image is recycled first, and then the held bitmap is checked; if it is null or
     * recycled, the screen just closes. Otherwise shareMode wins over isDirectedToSave, and the
     * default path writes the bitmap back to the edit session.
     */
    @Override
    public void onAccept() {
        Log.i("clicked", "clicked");


        ResourceManager.trackEvent("Stretch");

        try {
            stretchImageView.recycleImage();
            if (bitmap == null || bitmap.isRecycled()) {
                finish();
                return;
            }

            if (shareMode) {
                shareBitmap();
            } else if (!isDirectedToSave) {
                progressDialog.show();
                // Completion comes through the callback, which sets RESULT_OK before finishing so
                // the caller can tell that an edit was applied.
                EditSessionManager.getInstance().saveEditBitmap(new EditSessionManager.OnProcessCompleteListener() {
                    @Override
                    public void onProcessComplete() {
                        ProEditStretchActicity.this.setResult(RESULT_OK);
                        progressDialog.dismiss();
                        ProEditStretchActicity.this.finish();
                        ProEditStretchActicity.this.overridePendingTransition(0, R.anim.slide_out_bottom);
                    }
                }, bitmap, this);
            } else {
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The bitmap is written under the app's fixed temp file name, and the
                            // returned path goes to ProEditMainActivity with the ProEditTemp flag
                            // set.
                            final String fileName = AppConstants2.TEMP_FILE_NAME;
                            final String savedPath = BitmapFileSaver.saveBitmap(fileName, bitmap);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    progressDialog.dismiss();
                                    Intent intent = new Intent(ProEditStretchActicity.this, ProEditMainActivity.class);
                                    intent.putExtra("FileName", savedPath);
                                    intent.putExtra("ProEditTemp", true);
                                    startActivity(intent);
                                    ProEditStretchActicity.this.finish();
                                }
                            });


                        } catch (Exception e) {
                            // A failed save dismisses the dialog, shows an error and keeps the
                            // screen open with the current image so the user can try again.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(ProEditStretchActicity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                    showBitmap();
                                }
                            });
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            // Any failure thrown while dispatching closes the screen. Failures inside the
            // background threads are handled in those threads instead.
            e.printStackTrace();
            progressDialog.dismiss();
            ProEditStretchActicity.this.finish();
        }

    }

    /** Saves the result to the gallery and opens the share screen, as the ad stretch screen does. */
    private void shareBitmap() {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result is treated as a failed save: there is no media scan, and an error
                // toast replaces opening the share screen. A saved file is passed to the media
                // scanner so it shows in the gallery.
                final File savedFile = FileSaver.saveBitmap(bitmap);
                if (savedFile != null) {
                    FileSaver.notifyMediaScanner(savedFile.getAbsolutePath(), ProEditStretchActicity.this);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (savedFile == null) {
                            Toast.makeText(ProEditStretchActicity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(ProEditStretchActicity.this, NewPhotoShareActivity.class);
                        // The share screen receives the saved file as a file URI string.
                        intent.putExtra("PhotoShareActivity_ToShareImageUri", Uri.fromFile(savedFile).toString());
                        startActivity(intent);
                        overridePendingTransition(io.monsterx.R.dimen.abc_action_bar_elevation_material, 0);
                    }
                });
            }
        }).start();
    }

    /**
     * Frees the view's image and returns RESULT_CANCELED without writing anything to the edit
     * session.
     */
    @Override
    public void onCancel() {
        stretchImageView.recycleImage();
        ProEditStretchActicity.this.setResult(RESULT_CANCELED);
        ProEditStretchActicity.this.finish();
        ProEditStretchActicity.this.overridePendingTransition(0, R.anim.slide_out_bottom);
    }


    /**
     * Public so the start-area handler can call it; it puts the view into crop mode.
     */
    public void startCrop() {
        stretchImageView.startCropImage();
    }


    /**
     * Only the exact tags vertical and horizonal are matched, and any other tag is ignored. The
     * stored flag also decides slider placement the next time sculpt mode opens.
     */
    @Override
    public void itemSelected(String tagString, Object item) {

        if (tagString.compareTo("vertical") == 0) {

            isVertical = true;
            stretchImageView.changeStretchStyleVertical(isVertical);
        } else if (tagString.compareTo("horizonal") == 0) {

            isVertical = false;
            stretchImageView.changeStretchStyleVertical(isVertical);
        }
    }

    /**
     * Leaves sculpt mode without applying the change: restores the normal controls and redraws the
     * view's line drawable, keeping the held bitmap as it was.
     */
    @Override
    public void onBackUpClicked() {
        actionBarView.setVisibility(View.VISIBLE);
        startAreaLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomTipLayout.setVisibility(View.INVISIBLE);
        sketchSliderView.setVisibility(View.INVISIBLE);

        stretchImageView.redisplayLineDrawable();

    }

    /**
     * Sets the stretch to zero directly, then moves the slider to 50. If the slider was elsewhere,
     * this makes the listener apply 0 once more.
     */
    @Override
    public void onResetClicked() {
        if (colorSlider == null) {
            return;
        }
        stretchImageView.stretchWithSliderValue(0);
        colorSlider.setProgress(50);
    }

    /**
     * Restores the normal controls and asks the view to render the current stretch onto the held
     * bitmap.
     */
    @Override
    public void onSaveUpClicked() {
        actionBarView.setVisibility(View.VISIBLE);
        startAreaLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomTipLayout.setVisibility(View.INVISIBLE);
        sketchSliderView.setVisibility(View.INVISIBLE);

        Bitmap newBitmap = null;
        // A failure while rendering is logged to Crashlytics instead of being thrown, and the code
        // below then treats it as if no bitmap was produced.
        try {
            newBitmap = stretchImageView.getSaveBitmap(bitmap);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Only a non-null result replaces the held bitmap, so a later accept saves the stretched
        // image. Otherwise the old image stays and the line drawable is shown again.
        if (newBitmap != null) {
            bitmap = newBitmap;
            stretchImageView.setDrawable(new BitmapDrawable(getResources(), bitmap), 0, 0);
        } else {
            stretchImageView.redisplayLineDrawable();
        }
    }


    /**
     * Converts dp to pixels using the display density, rounding to the nearest pixel by adding 0.5
     * before the int cast. For example, 15 dp at density 2.0 gives 30.5, which becomes 30, and 5
     * dp at density 1.5 gives 8.0, which becomes 8.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

}
