/*
 * Checks the share screen. It starts with the URI string of a bitmap that FileSaver saved and must
 * show that bitmap. On its share button it must start a chooser wrapping an ACTION_SEND whose
 * stream is that same URI.
 */
package com.calmedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.FileSaver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotoShareActivityTest {

    @Test
    public void showsTheSavedPhotoAndSharesItsUri() throws Exception {
        File saved = FileSaver.saveBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        Uri uri = Uri.fromFile(saved);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewPhotoShareActivity.class);
        start.putExtra("PhotoShareActivity_ToShareImageUri", uri.toString());
        NewPhotoShareActivity activity = Robolectric.buildActivity(NewPhotoShareActivity.class, start).setup().get();

        ImageView photo = (ImageView) activity.findViewById(R.id.photo_share_image);
        // The photo may appear only after setup, so the loop sleeps and idles up to 250 times, 20
        // ms apart (about 5 s), until a drawable appears.
        for (int i = 0; i < 250 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the photo is not shown", photo.getDrawable());
        // A width of 30 matches the 30x20 bitmap saved above, so the saved file itself is shown.
        assertEquals(30, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.photo_share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
