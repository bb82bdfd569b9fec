/*
 * Tests the editor hub. openHub starts ProEditMainActivity on one installed test photo, and a tool
 * button found by its tag starts an editor for a result. backInTheHub waits for that editor to
 * finish, feeds RESULT_OK back to the hub and reads the hub's displayed bitmap. One test rotates
 * and then shares, checking the saved file; the other puts a sticker on the photo through the
 * sketch tool and checks two exact pixels. Only the sticker test runs with native graphics.
 */
package com.brinedor.fotoproedit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.sketch.activity.TTieZhiActivity;

import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.activity.photoselector.TestPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProEditMainActivityTest {

    /** The hub on a 40 x 30 photo. */
    static ProEditMainActivity openHub() throws Exception {
        // The hub receives the photo as a Uri string under the extra uri.
        Uri photo = TestPhotos.install(1).get(0);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProEditMainActivity.class)
                .putExtra("uri", photo.toString());
        return Robolectric.buildActivity(ProEditMainActivity.class, start).setup().get();
    }

    /** Waits for the editor to finish with RESULT_OK, hands that to the hub, and returns what the hub shows. */
    static Bitmap backInTheHub(ProEditMainActivity hub, ShadowActivity.IntentForResult opened, Activity editor) throws Exception {
        // Up to 1000 passes of idle plus a 10 ms sleep, about 10 seconds; if the editor never
        // finishes, the result-code assertion fails instead of a timeout message.
        for (int i = 0; i < 1000 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result intent is null, so the hub must pick up the edit without any data in it; the
        // drawable is assumed to be a BitmapDrawable.
        shadowOf(hub).receiveResult(opened.intent, Activity.RESULT_OK, null);
        return ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.img_display)).getDrawable()).getBitmap();
    }

    /** Job 3: rotate from the hub's tools, accept there, see it in the hub, then save and share. */
    @Test
    public void rotateThenSaveAndShare() throws Exception {
        ProEditMainActivity hub = openHub();

        hub.findViewById(R.id.proedit_main_tools).findViewWithTag("rotate").performClick();
        ShadowActivity.IntentForResult opened = shadowOf(hub).getNextStartedActivityForResult();
        // The tool tagged rotate must start ProEditRotateActivity, which is then built from the
        // exact intent the hub sent.
        assertEquals(ProEditRotateActivity.class.getName(), opened.intent.getComponent().getClassName());

        ProEditRotateActivity rotate = Robolectric.buildActivity(ProEditRotateActivity.class, opened.intent).setup().get();
        rotate.findViewById(R.id.tRotateBottomBar1).findViewWithTag("right").performClick();
        rotate.findViewById(R.id.proedit_action_accept).performClick();
        Bitmap shown = backInTheHub(hub, opened, rotate);
        // One right turn swaps the sides of the 40 x 30 photo, giving 30 wide and 40 tall.
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());

        // Drops the intents already recorded on the hub, so the loop below can only return what
        // the share click starts.
        shadowOf(hub).clearNextStartedActivities();
        hub.findViewById(R.id.proedit_main_share).performClick();
        Intent share = null;
        // Sleep, idle, then poll, up to 1000 times; the file named in the share intent must exist
        // and be non-empty.
        for (int i = 0; i < 1000 && share == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(hub).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(Uri.parse(share.getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        assertTrue(saved.length() > 0);
    }

    /** The sketch tool opens the sticker editor on the hub's photo; a sticker accepted there shows in the hub. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sketchToolPutsAStickerOnTheHubsPhoto() throws Exception {
        ProEditMainActivity hub = openHub();

        hub.findViewById(R.id.proedit_main_tools).findViewWithTag("sketch").performClick();
        ShadowActivity.IntentForResult opened = shadowOf(hub).getNextStartedActivityForResult();
        // The editor is built from the hub's intent; the first tab and the first sticker are
        // tapped by child index, so their order in the layouts matters.
        TTieZhiActivity sketch = Robolectric.buildActivity(TTieZhiActivity.class, opened.intent).setup().get();
        ((ViewGroup) ((ViewGroup) sketch.findViewById(R.id.tiezhi_tabbar)).getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) sketch.findViewById(R.id.tiezhi_sticker_list)).getChildAt(0).performClick(); // the heart, in the middle
        sketch.findViewById(R.id.proedit_action_accept).performClick();
        Bitmap shown = backInTheHub(hub, opened, sketch);
        assertEquals(40, shown.getWidth());
        // Both pixels are compared exactly: (2, 2) near a corner, and (20, 15), the centre of the
        // 40 x 30 photo where the sticker lands.
        assertEquals(0xff102030, shown.getPixel(2, 2));
        assertEquals(Color.rgb(0xff, 0x50, 0x8c), shown.getPixel(20, 15));
    }
}
