/*
 * Lets the user rotate the edit session's current image by 90 degrees either way or mirror it,
 * previews each step, and on accept writes the result back to the session. onCreate takes the
 * bitmap from EditSessionManager as originalBitmap and registers the activity with the action bar
 * and the bottom bar. The bottom bar calls itemSelected with an operation name, and each operation
 * works on currentBitmap, so steps add up. onAccept either just closes or hands currentBitmap to
 * the session behind a blocking dialog and finishes with RESULT_OK in its callback; cancel and
 * back finish with RESULT_CANCELED.
 */
package com.brinedor.fotoproedit.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.comlib.ui.RecyclingImageView;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.brinedor.fotoproedit.view.ui.scroll.TProEditRotateBottomBar;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.utility.ui.ProcessDialogFragment;

import io.monsterx.R;

import unnamed.BitmapHolderDrawable;
import unnamed.EditSessionManager;
import unnamed.ProEditActionListener;
import unnamed.ResourceManager;

public class ProEditRotateActivity extends FullscreenActivity implements ProEidtActionBarView.ActionBarAcceptListener, ProEditActionListener {

    ProEidtActionBarView actionBar;

    TProEditRotateBottomBar bottomBar;
    RecyclingImageView displayImage;

    private String processingTip;
    /**
     * Kept only as a reference so onAccept can tell whether any operation produced a new bitmap.
     */
    private Bitmap originalBitmap;
    /**
     * Starts as the same object as originalBitmap and is replaced by each operation's output.
     */
    private Bitmap currentBitmap;
    private ProcessDialogFragment processDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.color.secondary_text_disabled_material_light);


        displayImage = (RecyclingImageView) findViewById(com.calmedex.activity.R.id.img_display);

        // Both fields point at one object until the first operation, which onAccept relies on to
        // detect "no change".
        originalBitmap = EditSessionManager.getInstance().getCurrentBitmap();
        currentBitmap = originalBitmap;
        displayImage.setImageBitmap(originalBitmap);


        //// config action bar
        actionBar = (ProEidtActionBarView) findViewById(com.calmedex.activity.R.id.proEidtActionBarView1);
        String actionbarTitle = getString(com.calmedex.activity.R.string.ui_proedit_rotate_title);
        actionBar.setActionBarTitle(actionbarTitle);
        actionBar.setOnAcceptListener(this);

        bottomBar = (TProEditRotateBottomBar) findViewById(com.calmedex.activity.R.id.tRotateBottomBar1);
        bottomBar.setListner(this);

        setProcessingTip(getResources().getString(com.calmedex.activity.R.string.processing_tip));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the reference and clears the view so the activity no longer holds the session
        // bitmap after it is gone.
        originalBitmap = null;
        displayImage.setImageBitmap(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    ///////////////////////////////////////////////////
    //// ---- Rotate function
    ///////////////////////////////////////////////////

    @Override
    public void itemSelected(String filterName, Object data) {

        // An operation name that matches no branch leaves destBitmap null and so sets
        // currentBitmap to null; this reload from the session covers that case.
        if (currentBitmap == null) {
            currentBitmap = EditSessionManager.getInstance().getCurrentBitmap();
        }

        Bitmap destBitmap = null;
        if (filterName.compareTo("left") == 0) {

            // Negative angles turn counterclockwise, so "left" and "right" are inverse steps.
            destBitmap = rotateBitmap(currentBitmap, -90);

        } else if (filterName.compareTo("right") == 0) {

            destBitmap = rotateBitmap(currentBitmap, 90);

        } else if (filterName.compareTo("flip-h") == 0) {

            destBitmap = flipBitmap(currentBitmap, 0);

        } else if (filterName.compareTo("flip-v") == 0) {

            destBitmap = flipBitmap(currentBitmap, 1);

        }

        // Reference check: the view is updated only when the operation gave a different object
        // than the one shown.
        if (destBitmap != currentBitmap) {

            BitmapHolderDrawable holder = new BitmapHolderDrawable(getResources(), destBitmap);
            displayImage.setImageDrawable(holder);

        }

        currentBitmap = destBitmap;

    }

    private Bitmap rotateBitmap(Bitmap srcBitmap, float angle) {
        Matrix matrix = new Matrix();
        int bh = srcBitmap.getHeight();
        int bw = srcBitmap.getWidth();
        matrix.postRotate(angle);
        // createBitmap sizes the output to the transformed bounds, so a 400x300 source rotated 90
        // degrees comes back as 300x400.
        Bitmap bmp = Bitmap.createBitmap(srcBitmap, 0, 0, bw, bh, matrix, true);
        return bmp;
    }

    private Bitmap flipBitmap(Bitmap srcBitmap, int flip_mode) {
        Bitmap bmp = null;

        float flipData[] = null;
        switch (flip_mode) {
            case 0: // horizontal
                // Row-major 3x3 matrix whose x scale of -1 mirrors left to right; createBitmap
                // shifts the mirrored result back into positive coordinates.
                flipData = new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1};
                break;

            case 1: // vertical
                // Same as the horizontal case but with y scale -1, mirroring top to bottom.
                flipData = new float[]{1, 0, 0, 0, -1, 0, 0, 0, 1};
                break;

            default:
                break;
        }

        if (flipData != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(flipData);
            bmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        }
        // Stays null for any flip_mode other than 0 or 1.
        return bmp;
    }

    ///////////////////////////////////////////////////
    //// ---- action bar listener
    ///////////////////////////////////////////////////

    @Override
    public void onAccept() {
        ResourceManager.trackEvent("Rotate");
        // Reference comparison, not pixel comparison: four "right" rotations restore the look but
        // still count as a change and go through the session update.
        if (originalBitmap == currentBitmap) {

            dismissProcessDialog();
            ProEditRotateActivity.this.finish();
            ProEditRotateActivity.this.overridePendingTransition(0, com.calmedex.activity.R.anim.slide_out_bottom);
        } else {
            showProcessDialog();
            try {
                // The activity only finishes from inside this callback, so the dialog stays up
                // until the session reports completion.
                EditSessionManager.getInstance().updateCurrentBitmap(new EditSessionManager.OnProcessCompleteListener() {
                    @Override
                    public void onProcessComplete() {
                        ProEditRotateActivity.this.setResult(Activity.RESULT_OK);
                        dismissProcessDialog();
                        ProEditRotateActivity.this.finish();
                        ProEditRotateActivity.this.overridePendingTransition(0, com.calmedex.activity.R.anim.slide_out_bottom);

                    }
                }, currentBitmap, this);

            } catch (Exception e) {
                // On failure the dialog is removed but the activity stays open with the edited
                // preview.
                dismissProcessDialog();
            }
        }
    }

    public void showProcessDialog() {
        try {
            // The null check keeps repeated accepts from stacking a second dialog.
            if (processDialog == null) {
                processDialog = ProcessDialogFragment.newInstance(getProcessingTip());
                // Not cancelable, so the user cannot dismiss it while the session is still
                // processing.
                processDialog.setCancelable(false);
                processDialog.show(getSupportFragmentManager(), "process");
            }
        } catch (Exception e) {
        }
    }

    public void dismissProcessDialog() {
        try {
            if (processDialog != null)

            {
                processDialog.dismissAllowingStateLoss();
                // Restores the default text so the next dialog does not reuse a tip changed via
                // setProcessingTip.
                setProcessingTip(getResources().getString(com.calmedex.activity.R.string.processing_tip));
                // Clearing the field lets showProcessDialog create a fresh dialog later.
                processDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public String getProcessingTip() {
        return processingTip;
    }

    public void setProcessingTip(String tip) {
        processingTip = tip;
    }

    @Override
    public void onCancel() {
        ProEditRotateActivity.this.setResult(Activity.RESULT_CANCELED);
        ProEditRotateActivity.this.finish();
        ProEditRotateActivity.this.overridePendingTransition(0, com.calmedex.activity.R.anim.slide_out_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press of a held back key triggers onCancel.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onCancel();
        }
        return super.onKeyDown(keyCode, event);
    }


}
