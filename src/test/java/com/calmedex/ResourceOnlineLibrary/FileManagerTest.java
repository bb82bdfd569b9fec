/*
 * Checks FileManager's per-type archive slots. A Gson JSON list written with
 * archiveKeyFilterManger reads back equal for the same type, while the separate
 * unarchiveFilterManger slot and another type's slot stay empty. Deleting the archive clears it.
 */
package com.calmedex.ResourceOnlineLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /** A manager's list survives archive and unarchive per type, and is gone once deleted. */
    @Test
    public void archivedListRoundTripsPerTypeUntilDeleted() {
        FileManager fm = FileManager.getInstance();
        List<String> names = Arrays.asList("lomo_1", "beauty_2");
        fm.archiveKeyFilterManger(EOnlineResType.COMMON_FILTER, new Gson().toJson(names));

        String json = (String) fm.unarchiveKeyFilterManger(EOnlineResType.COMMON_FILTER);
        List<String> back = new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
        assertEquals(names, back);
        // The key archive and the plain filter archive are separate slots, so writing one leaves
        // the other null.
        assertNull(fm.unarchiveFilterManger(EOnlineResType.COMMON_FILTER));
        assertNull(fm.unarchiveKeyFilterManger(EOnlineResType.BORDER));

        // After deletion the same read that just returned the list gives null.
        fm.deleteArchiveKeyFilterManger(EOnlineResType.COMMON_FILTER);
        assertNull(fm.unarchiveKeyFilterManger(EOnlineResType.COMMON_FILTER));
    }
}
