/*
 * Checks two library rules against the real ResourceManager and an activity. First, deleted
 * templates stay hidden across fresh managers until a new download clears the mark. Second, the
 * filter menu narrows the Magazine tab to one photo count and keeps that choice when the menu
 * closes. Each manager comes from freshManager, which drops the singleton so only persisted state
 * carries over.
 */
package com.obrora.activity.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.obrora.activity.library.fragment.NewMagLibraryFragment;
import com.obrora.common.CollageType;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ResourceManager;

/** Rules the library's jobs rest on: hiding and re-installing templates, the photo-count filter. */
@RunWith(RobolectricTestRunner.class)
public class MagLibraryRulesTest {

    /**
     * Nulls ResourceManager's static instance by reflection so getInstance builds a new manager.
     * Anything the returned manager knows must therefore come from persisted state, not memory.
     */
    private static TPhotoMagComposeManager freshManager() throws Exception {
        java.lang.reflect.Field f = ResourceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return ResourceManager.getInstance().getMagComposeManager();
    }

    private static boolean contains(java.util.List<TPhotoComposeInfo> infos, int resId) {
        for (TPhotoComposeInfo info : infos) {
            if (info.resId == resId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deletedTemplatesStayHiddenUntilInstalledAgain() throws Exception {
        TPhotoMagComposeManager manager = freshManager();
        // a bundled template is hidden, not removed: its files are assets
        manager.deleteInfo(manager.getComposeInfoByResId(11));
        assertFalse(contains(manager.getLocalComposeInfos(CollageType.COLLAGE_MAGZINE), 11));
        // Another bundled template, id 30, still shows in a fresh manager, so only the deleted one
        // is hidden.
        assertTrue(contains(freshManager().getLocalComposeInfos(CollageType.COLLAGE_MAGZINE), 30));
        assertFalse("the mark outlives the manager", contains(freshManager().getLocalComposeInfos(CollageType.COLLAGE_MAGZINE), 11));

        // a downloaded one is marked too, and downloading it again clears the mark
        File folder = new File(CalmedexApplication.appContext.getFilesDir(), "mag/mag_801");
        folder.mkdirs();
        try (FileWriter w = new FileWriter(new File(folder, "conf.json"))) {
            w.write("{\"id\": 801, \"imageCount\": 1, \"typeId\": 5, \"masks\": [{\"frame\": [0, 0, 600, 600]}]}");
        }
        TPhotoMagComposeManager manager2 = freshManager();
        TPhotoComposeInfo installed = TPhotoMagComposeManager.loadFolder(folder);
        // Registering the loaded folder makes it installed. Deleting it must record its delete tag
        // and remove the folder.
        manager2.MagInfoDownloadFinished(installed);
        manager2.deleteInfo(installed);
        assertTrue(manager2.getDeleteAndHideInfoIds().contains(installed.getDeleteTag()));
        assertFalse(folder.exists());
        folder.mkdirs();
        try (FileWriter w = new FileWriter(new File(folder, "conf.json"))) {
            w.write("{\"id\": 801, \"imageCount\": 1, \"typeId\": 5, \"masks\": [{\"frame\": [0, 0, 600, 600]}]}");
        }
        // A second download of the same id clears the delete tag and lists 801 among the online
        // infos.
        manager2.MagInfoDownloadFinished(TPhotoMagComposeManager.loadFolder(folder));
        assertFalse(manager2.getDeleteAndHideInfoIds().contains(installed.getDeleteTag()));
        assertTrue(contains(manager2.getAllOnlineInfos(), 801));
    }

    @Test
    public void filterMenuNarrowsATypeTabToOnePhotoCount() throws Exception {
        freshManager();
        // Points the server at port 1 on loopback so online requests fail and only bundled
        // templates fill the tabs. finally clears the property.
        System.setProperty(unnamed.MaterialUrls.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            NewMagLibraryActivity activity = Robolectric.buildActivity(NewMagLibraryActivity.class,
                    new Intent(CalmedexApplication.appContext, NewMagLibraryActivity.class)).setup().get();
            // page 0 is the Magazine tab: the bundled two-photo template
            NewMagLibraryFragment fragment = (NewMagLibraryFragment) activity.pagerAdapter.getFragment(0);
            ListView list = (ListView) fragment.getView();
            // The Magazine tab holds one row, the bundled two-photo template.
            assertEquals(1, list.getAdapter().getCount());

            activity.findViewById(R.id.btn_filter).performClick();
            ViewGroup menu = (ViewGroup) activity.findViewById(R.id.filter_menu_view);
            assertEquals(View.VISIBLE, menu.getVisibility());
            menu.getChildAt(1).performClick(); // one photo
            // The one-photo filter empties the list. The two-photo filter brings the row back.
            assertEquals(0, list.getAdapter().getCount());
            menu.getChildAt(2).performClick(); // two photos
            assertEquals(1, list.getAdapter().getCount());

            // tapping outside closes the menu; the filter stays
            activity.findViewById(R.id.library_filter_mask).dispatchTouchEvent(
                    android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertEquals(View.INVISIBLE, menu.getVisibility());
            // The menu hides, but the fragment keeps its filter count of 2 and the pager stays on
            // page 0.
            assertEquals(2, fragment.getFilterImageCount());
            assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        } finally {
            System.clearProperty(unnamed.MaterialUrls.SERVER_PROPERTY);
        }
    }
}
