/*
 * Starts the ad photo picker the way a campaign does, with type "adfilter" and a campaign JSON,
 * then picks the first installed photo. The next screen must be the ad filter editor carrying the
 * same JSON, and the edit session must hold the picked photo.
 */
package com.brinedor.adClasses;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.calmedex.activity.photoselector.TestPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EditSessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ADPhotoSelectorActicityTest {

    /** Job 5: an ad campaign's picker, adfilter: the picked photo goes to the session and the ad filter editor. */
    @Test
    public void adFilterPickOpensTheAdFilterEditor() throws Exception {
        Uri photo = TestPhotos.install(1).get(0);
        String campaign = "{\"data\":{\"info\":{\"name\":\"spring\"},\"magInfos\":[]}}";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ADPhotoSelectorActicity.class)
                .putExtra(ADPhotoSelectorActicity.kadTypeExtraKey, "adfilter")
                .putExtra(ADPhotoSelectorActicity.kadInfoExtraKey, campaign);
        ADPhotoSelectorActicity activity = Robolectric.buildActivity(ADPhotoSelectorActicity.class, start).setup().get();
        GridView grid = TestPhotos.waitForGrid(activity);

        grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
        Intent next = null;
        // Loading the pick and starting the editor happen asynchronously, so the loop polls up to
        // 1000 times at 10 ms each, about 10 seconds, idling the main looper before each check for
        // a started activity.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(next);
        assertEquals(ADProEditFilterActivity.class.getName(), next.getComponent().getClassName());
        // The campaign string must arrive unchanged, under a different extra key from the one it
        // was passed in with.
        assertEquals(campaign, next.getStringExtra("kadinfojsonstring"));
        assertEquals(40, EditSessionManager.getInstance().getCurrentBitmap().getWidth());
    }
}
