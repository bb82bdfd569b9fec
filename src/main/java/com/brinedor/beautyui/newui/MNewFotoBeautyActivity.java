package com.brinedor.beautyui.newui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.brinedor.beautyui.TBeautyAdjustScrollView;
import com.brinedor.beautyui.secnewui.filter.FotoBeautyCaptureFragment;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.io.InputStream;

import unnamed.BeautyEngine;
import unnamed.FaceEditEngine;
import unnamed.FileSaver;
import unnamed.FragmentCallback;

/**
 * Beauty editor: hosts the soften / skin-tone tool on the photo. The photo comes from the
 * camera (whereFrom "camera": BeautyEngine's camera bitmap), from the makeup editor (sourceKey 1:
 * BeautyEngine's result bitmap) or from imageUriKey. Accept and share save the result and open
 * the share screen.
 */
public class MNewFotoBeautyActivity extends FullscreenActivity implements FragmentCallback {
    public static final String imageUriKey = "MNewFotoBeautyActivity_imageUri";
    public static final String sourceKey = "MNewFotoBeautyActivity_source";
    public static final String whereFromKey = "whereFrom";

    private final FaceEditEngine engine = new FaceEditEngine();
    private Bitmap workBitmap;
    private FotoBeautyCaptureFragment fragment;
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.content_frame);
        setContentView(root);
        Bitmap photo = loadPhoto();
        if (photo == null) {
            finish();
            return;
        }
        BeautyEngine.getInstance().setCompareBitmap(photo);
        workBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        openTool(TBeautyAdjustScrollView.MainToolState.FotoBeauty);
    }

    private Bitmap loadPhoto() {
        Intent intent = getIntent();
        if (intent.getIntExtra(sourceKey, 0) == 1) {
            return BeautyEngine.getInstance().getResultBitmap();
        }
        if ("camera".equals(intent.getStringExtra(whereFromKey))) {
            return BeautyEngine.getInstance().getCameraBitmap();
        }
        String uri = intent.getStringExtra(imageUriKey);
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (fragment != null && !loaded) {
            loaded = true;
            fragment.reload();
        }
    }

    @Override
    public FaceEditEngine getProcessor() {
        return engine;
    }

    @Override
    public Bitmap getBitmap() {
        return workBitmap;
    }

    @Override
    public void applyBitmap(Bitmap bitmap, TBeautyAdjustScrollView.MainToolState tool) {
        share(bitmap);
    }

    @Override
    public void shareBitmap(Bitmap bitmap) {
        share(bitmap);
    }

    private void share(Bitmap bitmap) {
        File file = FileSaver.saveBitmap(bitmap);
        if (file == null) {
            return;
        }
        FileSaver.scanFile(file.getAbsolutePath(), this);
        Intent intent = new Intent(this, NewPhotoShareActivity.class);
        intent.putExtra(NewPhotoShareActivity.EXTRA_IMAGE_URI, Uri.fromFile(file).toString());
        startActivity(intent);
    }

    /** The soften tool is the one tool; asked again (it could not start), the screen closes. */
    @Override
    public void openTool(TBeautyAdjustScrollView.MainToolState tool) {
        if (fragment != null || workBitmap == null) {
            finish();
            return;
        }
        fragment = FotoBeautyCaptureFragment.newInstance();
        fragment.setCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.handleBackKey(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
