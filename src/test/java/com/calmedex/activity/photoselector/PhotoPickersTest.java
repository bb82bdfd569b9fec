/*
 * Tests the picker activities under Robolectric against the media store in TestPhotos. Each test
 * first calls TestPhotos.install to make photos and bind the scanner service. It then builds a
 * picker, waits for its grid with waitForGrid, clicks items, and reads the result or started
 * intent from the activity's shadow. The store lists the highest id first, so with count photos,
 * grid position p shows uris.get(count - 1 - p).
 */
package com.calmedex.activity.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickersTest {

    /** Job 1: the home screen's single picker lists the media store and returns the tapped uri. */
    @Test
    public void singlePickReturnsTheTappedPhoto() throws Exception {
        ArrayList<Uri> uris = TestPhotos.install(3);
        SinglePhotoSelectorActivity activity = Robolectric.buildActivity(SinglePhotoSelectorActivity.class).setup().get();
        GridView grid = TestPhotos.waitForGrid(activity);
        assertEquals(3, grid.getCount());

        // With three photos the rows run 2, 1, 0, so position 1 holds uris.get(1).
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(uris.get(1), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }

    /** Job 2: the editors' picker opens the named editor on the picked photo. */
    @Test
    public void editorPickOpensThatEditor() throws Exception {
        ArrayList<Uri> uris = TestPhotos.install(2);
        // Each pair is the function-name extra to send and the editor class expected in the
        // started intent.
        String[][] cases = {{"ProEdit_Filter", "ProEditFilterActivity"}, {"ProEdit_Tag", "ProEditTagActivity"}};
        for (String[] c : cases) {
            Intent start = new Intent().putExtra("KPhotoSelectProEditFunName", c[0])
                    .putExtra(ProEditPhotoSelectActivity.DIRECT_SHARE, true);
            start.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ProEditPhotoSelectActivity.class);
            ProEditPhotoSelectActivity activity = Robolectric.buildActivity(ProEditPhotoSelectActivity.class, start).setup().get();
            GridView grid = TestPhotos.waitForGrid(activity);
            // With two photos, position 0 is the newest, uris.get(1), which the last check expects
            // in KIMAGEURI.
            grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.brinedor.fotoproedit.activity." + c[1], next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false));
            assertTrue(next.getBooleanExtra("DIRECT_SHARE", false));
            assertEquals(uris.get(1).toString(), next.getStringExtra("KIMAGEURI"));
        }
    }

    /** Job 4: the collage picker takes up to PhotoMaxCount photos, refuses more, then goes on. */
    @Test
    public void collagePickStopsAtMaxCount() throws Exception {
        ArrayList<Uri> uris = TestPhotos.install(4);
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhotoSelectorActivity.class)
                .putExtra("PhotoMaxCount", 3);
        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, start).setup().get();
        GridView grid = TestPhotos.waitForGrid(activity);
        // Four taps against a limit of 3: the fourth is refused, and the latest toast shows the
        // max-count text formatted with 3.
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
        }
        assertEquals(activity.getString(com.calmedex.activity.R.string.photo_selector_max_count, 3),
                ShadowToast.getTextOfLatestToast());

        activity.findViewById(com.calmedex.activity.R.id.photo_selector_next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.calmedex.activity.compose2.ComposePhotoesActivity2", next.getComponent().getClassName());
        // The selection in tap order: positions 0, 1 and 2 hold uris 3, 2 and 1, and uri 0 was the
        // refused fourth tap.
        assertEquals(Arrays.asList(uris.get(3).toString(), uris.get(2).toString(), uris.get(1).toString()),
                next.getStringArrayListExtra("SelectedImageUriStrings"));
    }

    /** The folder list: choosing a folder shows only its photos, and back returns to the grid. */
    @Test
    public void folderChoiceFiltersTheGrid() throws Exception {
        ArrayList<Uri> uris = TestPhotos.install(3);
        SinglePhotoSelectorActivity activity = Robolectric.buildActivity(SinglePhotoSelectorActivity.class).setup().get();
        TestPhotos.waitForGrid(activity);
        activity.findViewById(com.calmedex.activity.R.id.photo_selector_title).performClick();
        // Idling runs the work posted by the title click before the folder fragment is looked up
        // by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ListView folders = (android.widget.ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("collection").getView();
        assertEquals(3, folders.getCount()); // all photos, folder100, folder101
        // Position 2 is folder101, whose bucket holds only photo 1 (1 % 2 + 100 = 101), so the
        // grid shows one item, which returns uris.get(1).
        folders.performItemClick(null, 2, folders.getItemIdAtPosition(2));
        GridView grid = TestPhotos.waitForGrid(activity);
        assertEquals(1, grid.getCount());

        grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
        assertEquals(uris.get(1), shadowOf(activity).getResultIntent().getData());
    }
}
