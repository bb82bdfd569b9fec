/*
 * Gives the editors one shared start and end. loadSource picks where the bitmap to edit comes from
 * and always hands over a private mutable copy. accept picks where the finished bitmap goes,
 * checking share first, then direct save, then falling back to a commit to the edit session.
 */
package com.brinedor.fotoproedit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConstants2;
import unnamed.BatchImageProcessor;
import unnamed.BitmapFileSaver;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.MaterialUrls;

/**
 * The three ways the crop, adjust, filter and mosaic editors hand on their result, as the other
 * editors do: share (saved file, media scan, share screen), direct save (temporary file opened in
 * ProEditMainActivity), or a commit to the edit session with RESULT_OK.
 */
final class EditorExit {
    private EditorExit() {
    }

    interface SourceListener {
        void onSourceLoaded(Bitmap bitmap);
    }

    /**
     * The photo to edit: decoded from KIMAGEURI when the screen was opened to save directly,
     * otherwise the edit session's current photo. The listener gets an ARGB_8888 copy, or null.
     */
    static void loadSource(Intent intent, final SourceListener listener) {
        // A missing intent or an absent or false flag falls through to the session's current
        // photo.
        if (intent != null && intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false)) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(Uri.parse(intent.getStringExtra("KIMAGEURI")));
            BatchImageProcessor processor = new BatchImageProcessor();
            processor.setListener(new BatchImageProcessor.CropImagesListener() {
                @Override
                public void StartProcessing(int index) {
                }

                @Override
                public void DidProcessed(ArrayList<Bitmap> bitmaps, int index) {
                    // An empty result list reaches the listener as null.
                    listener.onSourceLoaded(copy(bitmaps.isEmpty() ? null : bitmaps.get(0)));
                }
            });
            processor.setQuality(MaterialUrls.getImageQualitySetting());
            processor.process(uris);
        } else {
            listener.onSourceLoaded(copy(EditSessionManager.getInstance().getProcessBitmap()));
        }
    }

    private static Bitmap copy(Bitmap bitmap) {
        // The copy is mutable and separate, so edits never touch the session's or processor's
        // bitmap; a null or recycled source yields null.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    static void accept(final Activity activity, final Bitmap result, boolean share, boolean directToSave) {
        // With nothing to hand on, the caller is told the edit was cancelled, and the editor
        // closes.
        if (result == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        if (share) {
            File file = FileSaver.saveTempImage(result);
            if (file == null) {
                Toast.makeText(activity, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                // The editor stays open after a failed temporary save, as it also does when the
                // direct save throws.
                return;
            }
            FileSaver.scanFile(file.getAbsolutePath(), activity);
            Intent intent = new Intent(activity, NewPhotoShareActivity.class);
            intent.putExtra("PhotoShareActivity_ToShareImageUri", Uri.fromFile(file).toString());
            // The editor is not finished here, so it is still there when the user comes back from
            // the share screen.
            activity.startActivity(intent);
        } else if (directToSave) {
            try {
                String path = BitmapFileSaver.save(AppConstants2.TEMP_DIR, result);
                // ProEditMainActivity is started by class name, and this screen closes only after
                // the save has succeeded.
                Intent intent = new Intent().setClassName(activity, "com.brinedor.fotoproedit.activity.ProEditMainActivity");
                intent.putExtra("FileName", path);
                intent.putExtra("ProEditTemp", true);
                activity.startActivity(intent);
                activity.finish();
            } catch (Exception e) {
                Toast.makeText(activity, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            EditSessionManager.getInstance().commit(new EditSessionManager.OnProcessCompleteListener() {
                @Override
                public void onComplete() {
                    // RESULT_OK and finish wait for the commit's completion callback, so the
                    // caller resumes only after the session holds the result.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }, result, activity);
        }
    }
}
