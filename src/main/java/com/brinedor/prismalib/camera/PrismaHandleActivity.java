/*
 * Decodes the photo named by imageUriExtra to at most about 1024 pixels on its longer side. It
 * builds one button per entry of the style array and shows the photo in whichever style was tapped
 * last. The bottom bar's accept and share both save the shown bitmap. directShareExtra then
 * decides between opening the share screen and returning the saved file's uri to the caller. The
 * extra names here are shared with PrismaCameraNoGpuActivity, which sends them.
 */
package com.brinedor.prismalib.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinedor.beautyui.secnewui.filter.BottomBarView;
import com.brinedor.prismalib.engine.ArtStyleEngine;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.io.InputStream;

import unnamed.FileSaver;

/**
 * Art style on one photo: a strip of styles, each tap shows the photo in that style; accept saves
 * the result and shares it (directShareExtra) or returns its uri. "sourceId" preselects a style.
 */
public class PrismaHandleActivity extends FullscreenActivity {
    public static final String sourceTypeExtra = "sourceType";
    public static final String directShareExtra = "directShare";
    public static final String fromCameraExtra = "fromCamera";
    public static final String imageUriExtra = "imageUri";
    public static final String sourceIdExtra = "sourceId";
    /**
     * The largest longer side, in pixels, that decode allows before it stops raising the sample
     * size.
     */
    private static final int MAX_SIDE = 1024;

    private Bitmap photo;
    /**
     * Null until a style is applied; save then falls back to the unstyled photo.
     */
    private Bitmap result;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prisma_handle);
        imageView = (ImageView) findViewById(R.id.prisma_image);
        String uri = getIntent().getStringExtra(imageUriExtra);
        photo = uri == null ? null : decode(Uri.parse(uri));
        // A missing uri or a failed decode shows a message and closes the screen before any style
        // button is built.
        if (photo == null) {
            Toast.makeText(this, R.string.prisma_none, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        imageView.setImageBitmap(photo);
        LinearLayout styles = (LinearLayout) findViewById(R.id.prisma_styles);
        String[] names = getResources().getStringArray(R.array.prisma_styles);
        for (int i = 0; i < names.length; i++) {
            // The array index is the style id passed to ArtStyleEngine, so both the button order
            // and sourceId follow the array's order.
            final int style = i;
            Button item = new Button(this);
            item.setText(names[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyStyle(style);
                }
            });
            styles.addView(item);
        }
        int sourceId = getIntent().getIntExtra(sourceIdExtra, -1);
        // -1, the value when no style was given, and any out-of-range id leave the plain photo on
        // screen.
        if (sourceId >= 0 && sourceId < names.length) {
            applyStyle(sourceId);
        }
        ((BottomBarView) findViewById(R.id.bottomBarView)).setOnAcceptListener(new BottomBarView.OnAcceptListener() {
            @Override
            public void onAccept() {
                save();
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onShare() {
                save();
            }
        });
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inSampleSize = 1;
            // Doubles the sample until the longer side fits. For 4000x3000, 4000 > 1024 gives 2,
            // 2000 gives 4, and 1000 fits, so the bitmap decodes to about 1000x750.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            // The same options object is reused, so bounds-only decoding must be switched off for
            // the second pass to return pixels.
            opts.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private void applyStyle(int style) {
        // Always styles the original photo, so tapping another style replaces the effect instead
        // of stacking it on the last one.
        result = ArtStyleEngine.stylize(photo, style);
        imageView.setImageBitmap(result);
    }

    private void save() {
        File file = FileSaver.saveBitmap(result != null ? result : photo);
        // If saving fails, nothing happens and the screen stays open.
        if (file == null) {
            return;
        }
        FileSaver.scanFile(file.getAbsolutePath(), this);
        String uri = Uri.fromFile(file).toString();
        // In the share branch this activity stays open beneath the share screen. Otherwise it
        // finishes with the file uri as its result data.
        if (getIntent().getBooleanExtra(directShareExtra, false)) {
            Intent intent = new Intent(this, NewPhotoShareActivity.class);
            intent.putExtra(NewPhotoShareActivity.EXTRA_IMAGE_URI, uri);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.parse(uri)));
            finish();
        }
    }
}
