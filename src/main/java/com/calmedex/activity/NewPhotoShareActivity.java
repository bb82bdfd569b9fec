/*
 * Shows a saved photo and shares it. The photo's Uri arrives as a string extra, and the screen
 * closes at once without it. Decoding runs on a background thread, and the bitmap is posted back
 * to the main looper. Sharing sends ACTION_SEND as image/jpeg with read permission granted on the
 * Uri.
 */
package com.calmedex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import unnamed.BatchImageProcessor;

/**
 * The screen every save opens: shows the saved photo and shares it through the system's share
 * chooser.
 */
public class NewPhotoShareActivity extends FullscreenActivity {
    /**
     * Intent extra key; its value must be the photo's Uri in string form.
     */
    public static final String EXTRA_IMAGE_URI = "PhotoShareActivity_ToShareImageUri";
    private static final String TAG = "NewPhotoShareActivity";

    private Uri imageUri;
    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_share);
        photoView = (ImageView) findViewById(R.id.photo_share_image);
        String uriString = getIntent().getStringExtra(EXTRA_IMAGE_URI);
        if (uriString == null) {
            finish();
            // Returning here keeps the buttons and loadPhoto from running with a null imageUri.
            return;
        }
        imageUri = Uri.parse(uriString);
        findViewById(R.id.photo_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.photo_share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadPhoto();
    }

    private void loadPhoto() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The larger screen side is passed as the decode size, covering either orientation: 1080 ×
        // 1920 gives 1920.
        final int size = Math.max(dm.widthPixels, dm.heightPixels);
        // Bound to the main looper so the result can be set on the ImageView from the worker
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Uri uri = imageUri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = BatchImageProcessor.decode(NewPhotoShareActivity.this, uri, size);
                } catch (Exception e) {
                    // A failed decode is only logged; the bitmap stays null and the view stays
                    // empty.
                    Log.e(TAG, "cannot show " + uri, e);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is set when decoding failed, or when the screen is already
                        // closing by the time the result arrives.
                        if (result != null && !isFinishing()) photoView.setImageBitmap(result);
                    }
                });
            }
        }).start();
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Grants the app picked in the chooser read access to the photo's Uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser is shown on each share, not a remembered default app.
        startActivity(Intent.createChooser(send, getString(R.string.photo_share_title)));
    }
}
