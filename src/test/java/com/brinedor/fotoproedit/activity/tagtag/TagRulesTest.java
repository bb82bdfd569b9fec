/*
 * Checks TTagManager's bundled styles and histories, TagListAdapter's pinned-header states,
 * TagPlaceListAdapter's delete, and the style-type strip, none of which needs a photo. The manager
 * singleton is reset before each test and again wherever a test calls freshManager. The next
 * instance() therefore builds a new manager that must read its styles and histories back from
 * storage, and that is how persistence is checked. The strip test opens the activity with no
 * intent against a materials server on an empty folder, and reuses TagEditorTest.settle for the
 * animations.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmedex.activity.R;
import com.brinedor.fotoproedit.activity.ProEditTagActivity;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import com.calmedex.stub.TestMaterials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tag manager's bundled styles and histories, the word list's section header, the type strip. */
@RunWith(RobolectricTestRunner.class)
public class TagRulesTest {
    /**
     * Gives the strip test an empty folder to serve.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshManager() throws Exception {
        // Drops the manager instance, so the next instance() call rebuilds it from stored data.
        TestMaterials.resetSingletons(TTagManager.class);
    }

    /**
     * Maps the infos to their resIds in list order, so the assertions check both the ids and their
     * order.
     */
    private static List<Integer> ids(List<TTagInfo> infos) {
        List<Integer> ids = new ArrayList<Integer>();
        for (TTagInfo info : infos) {
            ids.add(info.resId);
        }
        return ids;
    }

    @Test
    public void bundledStylesAreNumberedAcrossCategoriesAndKeptWithTheHistories() throws Exception {
        TTagManager manager = TTagManager.instance();
        // Loaded in the order stylish, pets, cool, objects, holidays, food, position, one counter from 100.
        assertEquals(Arrays.asList(100, 101), ids(manager.getmodernTagArrays()));
        assertEquals(Arrays.asList(102), ids(manager.getanimalTagArrays()));
        assertEquals(Arrays.asList(107), ids(manager.getpositionTagArrays()));
        assertEquals(TTagManager.POSITION_TYPE, manager.getpositionTagArrays().get(0).tagTypeId);
        // The same resId 100 gives null under COOL_TYPE but an info under CLASSIC_TYPE, so a
        // lookup depends on the type as well as the id.
        assertEquals(null, manager.getTagInfoByResId(100, TTagManager.COOL_TYPE));
        assertTrue(manager.getTagInfoByResId(100, TTagManager.CLASSIC_TYPE).basicViewInfoArray.get(0).isContentView);

        // A repeated word moves to the front instead of showing twice; the same for places.
        manager.addBasicHistoryToArray(new TagListItemInfo("", "Beach", 1, true));
        manager.addBasicHistoryToArray(new TagListItemInfo("", "Sunset", 1, true));
        // Adding Beach again moves it to the front, so the history reads Beach, Sunset with two
        // entries, not three.
        manager.addBasicHistoryToArray(new TagListItemInfo("", "Beach", 1, true));
        TagPlaceItemInfo place = new TagPlaceItemInfo();
        place.typeId = 1;
        place.inputHisContent = "Harbor Books";
        manager.addPlaceHistoryToArray(place);
        // Adding the same place twice leaves a single entry.
        manager.addPlaceHistoryToArray(place);
        assertEquals(1, manager.getPlaceHistoryArray().size());

        // A new manager reads the styles and the histories back from its cache.
        freshManager();
        // Built after the reset, so everything it holds was read back from storage.
        TTagManager again = TTagManager.instance();
        assertEquals(Arrays.asList(100, 101), ids(again.getmodernTagArrays()));
        List<String> words = new ArrayList<String>();
        for (TagListItemInfo item : again.getBasicHistoryArray()) {
            words.add(item.content);
        }
        assertEquals(Arrays.asList("Beach", "Sunset"), words);
        assertEquals("Harbor Books", again.getPlaceHistoryArray().get(0).inputHisContent);

        // Deleting a word from the history is saved too.
        again.removeItemFromHistroyArray(again.getBasicHistoryArray().get(0));
        // After Beach is removed and the manager is reloaded, only Sunset is left, which shows the
        // removal was saved.
        freshManager();
        assertEquals("Sunset", TTagManager.instance().getBasicHistoryArray().get(0).content);
        assertEquals(1, TTagManager.instance().getBasicHistoryArray().size());
    }

    @Test
    public void theLastWordDeletedFromTheHistoryStaysDeleted() throws Exception {
        TTagManager.instance().addBasicHistoryToArray(new TagListItemInfo("", "Sunset", 1, true));
        // Removing the single entry leaves the history empty; after the reload it must still be
        // empty.
        TTagManager.instance().removeItemFromHistroyArray(TTagManager.instance().getBasicHistoryArray().get(0));
        freshManager();
        assertEquals(0, TTagManager.instance().getBasicHistoryArray().size());
    }

    @Test
    public void aPlaceDeletedFromTheHistoryListStaysDeleted() throws Exception {
        for (String name : new String[]{"Harbor Books", "Old Mill Bridge"}) {
            TagPlaceItemInfo place = new TagPlaceItemInfo();
            place.typeId = 1;
            place.inputHisContent = name;
            TTagManager.instance().addPlaceHistoryToArray(place);
        }
        // The adapter is given the manager's place history, and its delete button removes a row.
        TagPlaceListAdapter adapter = new TagPlaceListAdapter(RuntimeEnvironment.getApplication());
        adapter.setDataList(TTagManager.instance().getPlaceHistoryArray());
        // Row 0 is Old Mill Bridge, the one added last. The count drops to one, and after a reload
        // only Harbor Books remains.
        adapter.getView(0, null, null).findViewById(R.id.txt_place_delete).performClick();
        assertEquals(1, adapter.getCount());

        freshManager();
        assertEquals(1, TTagManager.instance().getPlaceHistoryArray().size());
        assertEquals("Harbor Books", TTagManager.instance().getPlaceHistoryArray().get(0).inputHisContent);
    }

    @Test
    public void theSectionHeaderIsPushedOnlyAtASectionsLastRow() {
        TagListAdapter adapter = new TagListAdapter(RuntimeEnvironment.getApplication());
        // With no data, position 0 gives state 0.
        assertEquals(0, adapter.getPinnedHeaderState(0));
        // Two sections follow, each a head row (typeId 0, empty word) followed by one word row.
        adapter.setListData(new ArrayList<TagListItemInfo>(Arrays.asList(
                new TagListItemInfo("Popular", "", 0, false),
                new TagListItemInfo("Popular", "Weekend", 1, false),
                new TagListItemInfo("History", "", 0, false),
                new TagListItemInfo("History", "Sunset", 1, true))));
        // State 2 appears only at position 1, Popular's last row just before the History head;
        // every other row gives 1, including History's last row at the end of the list.
        assertEquals(1, adapter.getPinnedHeaderState(0));
        assertEquals(2, adapter.getPinnedHeaderState(1));
        assertEquals(1, adapter.getPinnedHeaderState(2));
        assertEquals(1, adapter.getPinnedHeaderState(3));
    }

    @Test
    public void aTypeShowsItsStyleStripAndTappingTheChosenTypeHidesTheBar() throws Exception {
        // The screen asks for the online words; a materials stand-in with no data answers here.
        TestMaterials empty = TestMaterials.serve(tmp.newFolder());
        // The server is stopped in finally, so a failed assertion does not leave it running.
        try {
            typeStrip();
        } finally {
            empty.stop();
        }
    }

    private void typeStrip() throws Exception {
        // Built with no intent, so no photo is loaded; only the type strip and the style bars are
        // checked.
        ProEditTagActivity activity = Robolectric.buildActivity(ProEditTagActivity.class).setup().get();
        ViewGroup types = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.category_ScrollView)).getChildAt(0);
        // Type buttons are found by their view tags; 203 brings up the pets strip here, and 205
        // brings up the foods strip below.
        View pets = types.findViewWithTag(203);
        pets.performClick();
        assertTrue(pets.isSelected());
        assertFalse(types.findViewWithTag(201).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pets_tag_ScrollView).getVisibility());
        // The modern strip is INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.modern_tag_ScrollView).getVisibility());

        // A second tap on the chosen type clears its selection and hides the bottom bar.
        pets.performClick();
        assertFalse(pets.isSelected());
        // Lets the hide animation finish before the bar's visibility is checked.
        TagEditorTest.settle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ly_bottom_tag).getVisibility());

        // Choosing a type again brings the bar back with that type's strip.
        types.findViewWithTag(205).performClick();
        // The bar comes back through an animation, so the looper is settled again before the
        // check.
        TagEditorTest.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_bottom_tag).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foods_tag_ScrollView).getVisibility());
    }
}
