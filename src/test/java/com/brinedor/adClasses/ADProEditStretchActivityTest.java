/*
 * Runs the stretch editor as a campaign reaches it, with a yellow 200 by 300 photo in the edit
 * session and a campaign that lists no magazines. It then saves a shortening and checks the size
 * of the photo handed on for sharing.
 */
package com.brinedor.adClasses;

import static com.brinedor.fotoproedit.activity.BodyAndSceneEditorsTest.sharedPhoto;
import static com.brinedor.fotoproedit.activity.BodyAndSceneEditorsTest.stretchSaveAndAccept;
import static com.brinedor.fotoproedit.activity.BodyAndSceneEditorsTest.waitFor;
import static com.brinedor.fotoproedit.activity.BodyAndSceneEditorsTest.writePhoto;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import unnamed.EditSessionManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ADProEditStretchActivityTest {

    @Test
    public void aCampaignWithNoMagazineSharesTheShortenedPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        // the campaign's photo selector puts the picked photo in the session
        EditSessionManager.getInstance().loadImage(RuntimeEnvironment.getApplication(), Uri.fromFile(writePhoto(photo)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADProEditStretchActivity.class);
        intent.putExtra("kadinfojsonstring", "{\"data\":{\"changeState\":\"1\",\"infos\":[]}}");
        final ADProEditStretchActivity activity = Robolectric.buildActivity(ADProEditStretchActivity.class, intent).setup().get();
        // The editor is used only after its stretch view has been laid out with a positive width.
        waitFor("layout", new Callable<Boolean>() {
            public Boolean call() {
                return activity.stretchView.getWidth() > 0;
            }
        });

        // a negative slider value shrinks the band (30% of the height) by 30%
        stretchSaveAndAccept(activity, 20);

        Bitmap shared = sharedPhoto(activity);
        // Only the height may change. 30% of 300 is a 90 px band, and cutting that band by 30%
        // removes 27 px, so 300 - 27 = 273, accepted within 2 px.
        assertEquals(200, shared.getWidth());
        assertEquals(273, shared.getHeight(), 2);
    }
}
