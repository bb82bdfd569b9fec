/*
 * Brightness, contrast and saturation editing. All three sliders share one listener, and every
 * change re-runs adjust on the full-size source to update the preview. Accept runs the same pixel
 * math, so the saved photo matches what was shown. The source arrives through
 * EditorExit.loadSource, and until it does, slider moves and accept do nothing. A null source
 * finishes the activity, and both cancel and back return RESULT_CANCELED.
 */
package com.brinedor.fotoproedit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

/**
 * Adjust: brightness, contrast and saturation, each on a slider from 0 to 200 with 100 leaving
 * the photo as it is. The preview shows the change; accept applies it to the whole photo.
 */
public class ProEditAdjustActivity extends FullscreenActivity implements ProEidtActionBarView.ActionBarAcceptListener,
        SeekBar.OnSeekBarChangeListener {
    public static final String directShareExtra = "DIRECT_SHARE";

    private boolean shareMode;
    private boolean directToSave;
    private Bitmap sourceBitmap;
    private ImageView imageView;
    private SeekBar brightnessBar, contrastBar, saturationBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_adjust);
        ProEidtActionBarView actionBarView = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView1);
        actionBarView.setActionBarTitle(getString(R.string.ui_proedit_main_adjust));
        actionBarView.setOnAcceptListener(this);
        shareMode = getIntent().getBooleanExtra(directShareExtra, false);
        // The direct-to-save flag is read under this literal key, which the other editors read as
        // well.
        directToSave = getIntent().getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);
        imageView = (ImageView) findViewById(R.id.img_display);
        brightnessBar = (SeekBar) findViewById(R.id.brightness_seekbar);
        contrastBar = (SeekBar) findViewById(R.id.contrast_seekbar);
        saturationBar = (SeekBar) findViewById(R.id.saturation_seekbar);
        // With progress 100 on every bar, adjust gets brightness 0, contrast 1 and saturation 1,
        // which leave each pixel as it was.
        for (SeekBar bar : new SeekBar[]{brightnessBar, contrastBar, saturationBar}) {
            bar.setMax(200);
            bar.setProgress(100);
            bar.setOnSeekBarChangeListener(this);
        }
        // sourceBitmap stays null until this callback runs, so both the slider listener and
        // onAccept check it first.
        EditorExit.loadSource(getIntent(), new EditorExit.SourceListener() {
            @Override
            public void onSourceLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    finish();
                    return;
                }
                sourceBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (sourceBitmap != null) {
            // Each progress step recomputes every pixel of the full source on the calling thread,
            // so the cost grows with the photo's size.
            imageView.setImageBitmap(adjust(sourceBitmap));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * A new bitmap: brightness adds up to ±128 to each channel, contrast scales the channels
     * around mid grey by 0..2, saturation mixes each pixel with its grey value by 0..2.
     */
    Bitmap adjust(Bitmap src) {
        // Progress 150 gives (150 - 100) * 1.28 = 64 added to each channel, 0 gives -128 and 200
        // gives +128.
        float brightness = (brightnessBar.getProgress() - 100) * 1.28f;
        float contrast = contrastBar.getProgress() / 100f;
        float saturation = saturationBar.getProgress() / 100f;
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // These are the common luma weights, used as the grey that saturation pulls towards or
            // pushes away from.
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            // For r=200, g=100, b=100 the grey is 129.9. Saturation 0 turns all three channels
            // into 129.9, while saturation 2 gives r = 129.9 + 70.1 * 2 = 270.1, which clamp later
            // cuts to 255.
            r = grey + (r - grey) * saturation;
            g = grey + (g - grey) * saturation;
            b = grey + (b - grey) * saturation;
            // Contrast is applied after saturation, around 128. A value of 200 at contrast 0.5
            // becomes 164, and brightness is then added.
            r = (r - 128) * contrast + 128 + brightness;
            g = (g - 128) * contrast + 128 + brightness;
            b = (b - 128) * contrast + 128 + brightness;
            // The source alpha is kept as it is, and only the three colour channels are rounded
            // and clamped.
            px[i] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
        // The result goes into a new bitmap, so sourceBitmap stays untouched and each slider
        // change starts again from the original pixels.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int clamp(float v) {
        // The value is rounded first and then limited to 0..255. For example, 270.1 gives 255 and
        // -3.4 gives 0.
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    @Override
    public void onAccept() {
        if (sourceBitmap != null) {
            // The accepted bitmap is computed again from the source at the sliders' current
            // values.
            EditorExit.accept(this, adjust(sourceBitmap), shareMode, directToSave);
        }
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means a held back key cancels only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
