/*
 * Robolectric tests of the settings screen. The first test flips the sound switch and reads the
 * preference back after each click. The second walks settings, StorePathActivity and
 * FileSystemActivity by hand: it takes each launched intent from the previous activity's shadow
 * and builds the next activity from it. The folder picked in the chooser must become both the path
 * the store screen shows and the folder that FileSaver writes into.
 */
package com.calmedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.beautyui.gpuimage.sample.utils.SlideSwitch;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.FileSaver;
import unnamed.PreferenceHelper;

/** Settings: a switch row writes its preference; the save path is chosen in the folder chooser. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchRowFlipsPreference() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        // getChildAt(2) is the third visible row, which the test uses as the sound row.
        SlideSwitch sound = (SlideSwitch) list.getChildAt(2).findViewById(R.id.itemCheckedBtn);
        assertTrue(PreferenceHelper.getBoolean(PreferenceHelper.KEY_SOUND, activity, true));
        sound.performClick();
        assertFalse(PreferenceHelper.getBoolean(PreferenceHelper.KEY_SOUND, activity, true));
        sound.performClick();
        // The default here is false, so a true result can only come from the value the click
        // stored.
        assertTrue(PreferenceHelper.getBoolean(PreferenceHelper.KEY_SOUND, activity, false));
    }

    @Test
    public void storePathChosenInFolderChooserTakesSaves() throws Exception {
        // MyPhotos sits under the public Pictures folder; mkdirs must return true, so the folder
        // did not exist before the test.
        File chosen = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyPhotos");
        assertTrue(chosen.mkdirs());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_store_path).performClick();
        Intent storeIntent = shadowOf(settings).getNextStartedActivity();
        ActivityController<StorePathActivity> store = Robolectric.buildActivity(StorePathActivity.class, storeIntent).setup();
        store.get().findViewById(R.id.store_path_btn).performClick();
        Intent chooserIntent = shadowOf(store.get()).getNextStartedActivity();
        // The store screen is paused while the chooser runs and resumed afterwards, so the path
        // check after resume covers the store screen showing the new choice when it returns.
        store.pause();
        FileSystemActivity chooser = Robolectric.buildActivity(FileSystemActivity.class, chooserIntent).setup().get();
        ListView folders = (ListView) chooser.findViewById(R.id.file_system_list);
        TextView path = (TextView) chooser.findViewById(R.id.file_system_path);
        // the chooser opens on the save path's nearest existing folder: Pictures
        assertEquals(chosen.getParent(), path.getText().toString());
        // Keeps the index of the row whose item is MyPhotos; it stays -1 if no row matches.
        int at = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("MyPhotos".equals(folders.getAdapter().getItem(i))) {
                at = i;
            }
        }
        shadowOf(folders).performItemClick(at);
        assertEquals(chosen.getAbsolutePath(), path.getText().toString());
        // back_path_save must close the chooser; the checks after resume show that it also kept
        // the chosen path.
        chooser.findViewById(R.id.back_path_save).performClick();
        assertTrue(chooser.isFinishing());

        store.resume();
        assertEquals(chosen.getAbsolutePath(), ((TextView) store.get().findViewById(R.id.absolute_path_name)).getText().toString());
        // An 8x8 bitmap saved now must land directly in MyPhotos and leave a non-empty file.
        File saved = FileSaver.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertNotNull(saved);
        assertEquals(chosen, saved.getParentFile());
        assertTrue(saved.length() > 0);
    }
}
