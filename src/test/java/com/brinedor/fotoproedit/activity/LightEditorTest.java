/*
 * Robolectric tests cover the light filter editor, opened with the intent the editor hub starts
 * when its light tool is picked. One test applies a filter named in the intent, picks another from
 * the strip and checks that accept commits a blend at the slider's opacity. Another downloads a
 * filter from the library panel and checks that it joins the strip, leaves the panel and is stored
 * first in the saved list. The last builds the strip's adapter directly and checks which badge
 * each kind of item shows. preview reads the shown bitmap from the image area and centre samples
 * one pixel, so effects are compared by their centre colour.
 */
package com.brinedor.fotoproedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.ResourceOnlineLibrary.lighting.TLightingFilterManager;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.EditSessionManager;
import unnamed.ResourceManager;

/** The light filter editor, opened by the editor hub's "light" tool. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightEditorTest extends LightTestBase {

    /** The hub on a photo, its light tool tapped: the intent it starts. */
    private static Intent lightFromHub() throws Exception {
        // The hub gets the photo as a "uri" extra, and its intent to the light editor is reused by
        // each test, so the editor receives exactly what the hub sends.
        Intent hubIntent = new Intent(CalmedexApplication.appContext, ProEditMainActivity.class);
        hubIntent.putExtra("uri", makePhoto(400, 300).toString());
        ProEditMainActivity hub = Robolectric.buildActivity(ProEditMainActivity.class, hubIntent).setup().get();
        // itemSelected is called directly with the tool name instead of clicking a view.
        hub.itemSelected("light", null);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(ProEditLightActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Bitmap preview(Activity activity) {
        ViewGroup area = (ViewGroup) activity.findViewById(R.id.ly_imgae_area);
        // Returns null until the first child is an ImageView showing a BitmapDrawable, so await
        // can poll it safely.
        View child = area.getChildCount() > 0 ? area.getChildAt(0) : null;
        if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
        }
        return null;
    }

    private static int centre(Bitmap b) {
        // Integer halves pick the middle pixel, (200, 150) for a 400×300 photo.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Searches the adapter's items by resId and returns -1 when none matches, which lets a test
     * wait for an item to join the strip.
     */
    private static int positionOf(AdapterView<?> list, int resId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TResInfo) list.getAdapter().getItem(i)).resId == resId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void namedFilterAppliesAnotherIsPickedAndAcceptCommitsAtTheSliderOpacity() throws Exception {
        Intent intent = lightFromHub();
        // The filter named "Cool" is passed in the intent and applied when the editor opens, which
        // the wait below detects as a change at the centre.
        intent.putExtra("webresname", "Cool");
        final ProEditLightActivity activity = Robolectric.buildActivity(ProEditLightActivity.class, intent).setup().get();
        // Waits until a preview exists and its centre no longer matches the original photo.
        await(() -> preview(activity) != null && !near(PHOTO, centre(preview(activity))));
        final int cool = centre(preview(activity));

        AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.horizontalReuseListView1);
        // Picks the strip item with resId 3 by its position, not by a fixed index.
        int rose = positionOf(strip, 3);
        // The item's position is passed as both position and id.
        strip.performItemClick(strip.getChildAt(rose), rose, rose);
        final int full = centre(preview(activity));
        assertFalse(near(cool, full));
        ((SeekBar) activity.findViewById(R.id.scn_opacity_seekbar)).setProgress(40);

        // The opacity has already been set to 40 when accept is pressed.
        activity.findViewById(R.id.proedit_action_accept).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int committed = centre(EditSessionManager.getInstance().getCurrentBitmap());
        // The committed centre must differ from both the original and the full-strength preview,
        // which shows the blend at 40%.
        assertFalse(near(PHOTO, committed));
        assertFalse(near(full, committed));
    }

    @Test
    public void onlineFilterDownloadsJoinsTheStripAndApplies() throws Exception {
        final ProEditLightActivity activity = Robolectric.buildActivity(ProEditLightActivity.class, lightFromHub()).setup().get();
        await(() -> preview(activity) != null);
        // The library button opens the panel of filters that can be downloaded.
        activity.findViewById(R.id.library_btn).performClick();
        final ListView panel = (ListView) activity.findViewById(R.id.listview);
        // The panel's rows can arrive later, so the test waits until resId 201 shows up.
        await(() -> panel.getAdapter() != null && cell(panel, 201) != null);
        // 202 is also offered and 101 is not.
        assertTrue(cell(panel, 202) != null && cell(panel, 101) == null);
        cell(panel, 201).performClick();

        final AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.horizontalReuseListView1);
        // Done once 201 is in the strip and the preview differs from the original.
        await(() -> positionOf(strip, 201) >= 0 && !near(PHOTO, centre(preview(activity))));
        // An installed filter no longer has a cell in the panel.
        assertEquals(null, cell(panel, 201));
        // downloaded first, then the bundled ones, also as the saved list is read again
        List<Integer> ids = new ArrayList<Integer>();
        // A new TLightingFilterManager reads the saved list from the start, so the order checked
        // is the stored one.
        for (TImageFilterInfo info : new TLightingFilterManager().getAllItems()) {
            ids.add(info.resId);
        }
        assertEquals(java.util.Arrays.asList(201, 1, 2, 3), ids);
        // The shared manager also knows the download by the name "Light 201".
        assertNotNull(ResourceManager.getInstance().getLightingFilterManager().imageFilterInfoWithName("Light 201"));
    }

    /** The panel cell of resId, in a row as the list makes it. */
    private static ResItemView cell(ListView list, int resId) {
        // getView(i, null, list) builds a fresh row for each position, so cells are found even
        // when the list has not laid out its children.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ResItemView found = find(adapter.getView(i, null, list), resId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first ResItemView whose info has this resId; views with
     * no info are skipped.
     */
    private static ResItemView find(View view, int resId) {
        if (view instanceof ResItemView && ((ResItemView) view).getResInfo() != null
                && ((ResItemView) view).getResInfo().resId == resId) {
            return (ResItemView) view;
        }
        // Only view groups are searched further, one child at a time.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ResItemView found = find(((ViewGroup) view).getChildAt(i), resId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Strip badges: none once installed; download; rate-to-unlock stars; the other-app badge wins last. */
    @Test
    public void stripBadgesFollowTheUnlockRules() throws Exception {
        // The bundled item with resId 1 must show no badge.
        TImageFilterInfo bundled = ResourceManager.getInstance().getLightingFilterManager().getInfoByResId(1);
        TImageFilterInfo online = new TImageFilterInfo();
        online.name = "202";
        online.resId = 202;
        // An ONLINE resource type must show the download badge.
        online.setResType(com.calmedex.model.res.EResType.ONLINE);
        TImageFilterInfo rated = new TImageFilterInfo();
        rated.name = "203";
        rated.resId = 203;
        // needReviewing alone must show the five-star badge.
        rated.needReviewing = true;
        TImageFilterInfo otherApp = new TImageFilterInfo();
        otherApp.name = "204";
        otherApp.resId = 204;
        otherApp.needReviewing = true;
        // needReviewing together with a store id must show the other-app badge, not the stars.
        otherApp.otherAppStoreId = "com.example.notinstalled";
        ArrayList<TImageFilterInfo> items = new ArrayList<TImageFilterInfo>(java.util.Arrays.asList(bundled, online, rated, otherApp));
        com.brinedor.fotoproedit.model.LightingHorizontalListAdapter adapter = new com.brinedor.fotoproedit.model.LightingHorizontalListAdapter(
                CalmedexApplication.appContext, new unnamed.LightThumbnailFetcher(CalmedexApplication.appContext, 50), items);
        // the other-app badge is the attr id the code passes, which names the otherapp picture
        int[] expected = {0, R.drawable.gr_download, R.drawable.gr_five_stars, io.monsterx.R.attr.borderlessButtonStyle};
        for (int i = 0; i < expected.length; i++) {
            // Each row is built fresh with a new FrameLayout as parent, and its badge is the
            // img_share view.
            ImageView badge = (ImageView) adapter.getView(i, null, new android.widget.FrameLayout(CalmedexApplication.appContext))
                    .findViewById(R.id.img_share);
            // A zero in expected means the badge must be INVISIBLE.
            if (expected[i] == 0) {
                assertEquals(View.INVISIBLE, badge.getVisibility());
            } else {
                assertEquals(View.VISIBLE, badge.getVisibility());
                // getCreatedFromResId gives the resource id the drawable was loaded from, so the
                // badge picture is checked by id.
                assertEquals(expected[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
