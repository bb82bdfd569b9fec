/*
 * Runs the look gallery and the pack download screen against a local materials server, which
 * TestMaterials.serve starts before each test and stop ends after it. openGallery builds the
 * gallery and polls until two tabs and a visible star1 cell exist. cell finds a download cell in
 * the view tree by its PackItem's getNameCn value. Tests click cells and check what
 * MakeUpCategoryManager reports as downloaded, which activity or dialog follows, and
 * RateUnlockHelper's rated flag. waitFor pumps the main looper between steps.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.makeup.materialdownloadview.MaterialDownloadCell;
import com.brinedor.makeup.materialdownloadview.MaterialDownloadGroupContentShow;
import com.calmedex.activity.R;
import com.calmedex.stub.TestMaterials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import unnamed.MakeUpCategoryManager;
import unnamed.MaterialUrls;
import unnamed.PackItem;
import unnamed.RateUnlockHelper;

/** The look gallery and the material pack screen against the materials stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class LooksGalleryTest {
    private TestMaterials server;

    @Before
    public void startServer() throws Exception {
        server = TestMaterials.serve(TestMaterials.DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * 400 rounds of a 50 ms looper advance and a 20 ms sleep: 20 s of looper time, and at least 8
     * s of wall time, before it times out.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search that returns the first match in child order, or null. Visibility is
     * checked only on the matching cell, so children of hidden groups are still searched, but a
     * hidden cell never matches. A PackItem whose getNameCn is null throws here.
     */
    static MaterialDownloadCell cell(View v, String nameCn) {
        if (v instanceof MaterialDownloadCell && v.getTag() instanceof PackItem
                && ((PackItem) v.getTag()).getNameCn().equals(nameCn) && v.getVisibility() == View.VISIBLE) {
            return (MaterialDownloadCell) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MaterialDownloadCell c = cell(((ViewGroup) v).getChildAt(i), nameCn);
                if (c != null) return c;
            }
        }
        return null;
    }

    static PackItem item(String nameCn) {
        // Only group 20 is searched, the group the camera intent names; null comes back when no
        // item matches.
        for (PackItem i : MakeUpCategoryManager.getInstance().getItems(20)) {
            if (i.getNameCn().equals(nameCn)) return i;
        }
        return null;
    }

    private MakeUpCrazyCrossDressLooksShowActivity openGallery() throws Exception {
        // setup() alone does not fill the gallery; the wait lets its loading finish until both
        // tabs and the star1 cell are there.
        final MakeUpCrazyCrossDressLooksShowActivity a = Robolectric.buildActivity(MakeUpCrazyCrossDressLooksShowActivity.class).setup().get();
        final ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tablinearout);
        waitFor(() -> tabs.getChildCount() == 2 && cell(a.getWindow().getDecorView(), "star1") != null);
        return a;
    }

    @Test
    public void galleryShowsGroupsAndDownloadOpensCamera() throws Exception {
        MakeUpCrazyCrossDressLooksShowActivity a = openGallery();
        assertEquals("Dizzy", ((TextView) ((ViewGroup) a.findViewById(R.id.tablinearout)).getChildAt(0)).getText().toString());
        // star1 starts out not downloaded; once the camera start is seen, it must be downloaded,
        // so the download finishes before the camera opens.
        assertFalse(MakeUpCategoryManager.getInstance().isItemDownloaded(item("star1")));

        cell(a.getWindow().getDecorView(), "star1").performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(MakeUpCategoryManager.getInstance().isItemDownloaded(item("star1")));
        // The camera is started for a result, so the intent is read with
        // getNextStartedActivityForResult.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCameraNew.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("isCrazy", false));
        assertEquals("star1", camera.getStringExtra("CrazyCrossName"));
        assertEquals("20", camera.getStringExtra("CrazyCrossGroupName"));
        // The default here is true, so this passes only when isDizzy is present and false.
        assertFalse(camera.getBooleanExtra("isDizzy", true));
        assertNotNull(camera.getSerializableExtra(ActivityCameraNew.captureStateExtra));
    }

    @Test
    public void recreatedGalleryStillOpensLooks() throws Exception {
        // recreate() destroys the first instance and builds a new one; the new one must load its
        // tabs and cells again and still open star1.
        ActivityController<MakeUpCrazyCrossDressLooksShowActivity> c = Robolectric.buildActivity(MakeUpCrazyCrossDressLooksShowActivity.class).setup();
        waitFor(() -> cell(c.get().getWindow().getDecorView(), "star1") != null);
        final MakeUpCrazyCrossDressLooksShowActivity a = c.recreate().get();
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.tablinearout)).getChildCount() == 2 && cell(a.getWindow().getDecorView(), "star1") != null);
        cell(a.getWindow().getDecorView(), "star1").performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("star1", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("CrazyCrossName"));
    }

    @Test
    public void serverDownUsesEarlierCopy() throws Exception {
        // The first open runs with the server up. The second runs after the server is stopped and
        // SERVER_PROPERTY points at a local port. openGallery's own wait for two tabs and star1 is
        // the assertion, so nothing more is checked.
        openGallery();
        server.stop();
        System.setProperty(MaterialUrls.SERVER_PROPERTY, "http://127.0.0.1:9");
        openGallery();
    }

    @Test
    public void rateAndUpdateGatesHoldLooksBack() throws Exception {
        final MakeUpCrazyCrossDressLooksShowActivity a = openGallery();
        // a look that needs a newer app: the update dialog, nothing downloaded
        cell(a.getWindow().getDecorView(), "star3").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(MakeUpCategoryManager.getInstance().isItemDownloaded(item("star3")));
        update.dismiss();

        // a rate-locked look: the rating dialog, no camera until it is answered with the store
        // (no idling while its stars animate: the loop runs until a button ends it)
        cell(a.getWindow().getDecorView(), "star2").performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // rate != update makes sure this is a new dialog and not the dismissed one.
        assertTrue(rate != update && rate.isShowing());
        // No activity may start while the rating dialog is unanswered.
        assertNull(shadowOf(a).peekNextStartedActivity());
        rate.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        assertTrue(RateUnlockHelper.isRated());

        // After rating, the star2 cell is found again before the click, because the list may be
        // redrawn once the flag changes.
        waitFor(() -> cell(a.getWindow().getDecorView(), "star2") != null);
        cell(a.getWindow().getDecorView(), "star2").performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("star2", shadowOf(a).getNextStartedActivity().getStringExtra("CrazyCrossName"));
    }

    @Test
    public void packDownloadsAllThenUseReturnsName() throws Exception {
        // the pack list comes from an earlier GroupsInfo.json download; the storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        openGallery();
        // selectItem "20" picks group 20, the same group that item() searches.
        Intent intent = new Intent().putExtra("selectItem", "20");
        ActivityController<MaterialDownloadGroupContentShow> c = Robolectric.buildActivity(MaterialDownloadGroupContentShow.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MaterialDownloadGroupContentShow.class)).setup();
        final MaterialDownloadGroupContentShow a = c.get();
        final TextView label = (TextView) a.findViewById(R.id.group_download);
        // The label starts as crazy_download; one click downloads the pack, and the label turning
        // to crazy_use marks the end.
        assertEquals(a.getString(R.string.crazy_download), label.getText().toString());

        a.findViewById(R.id.downloadmaterial).performClick();
        waitFor(() -> a.getString(R.string.crazy_use).equals(label.getText().toString()));
        // Every item of group 20 must now be downloaded, both its item and its config.
        for (PackItem i : MakeUpCategoryManager.getInstance().getItems(20)) {
            assertTrue(MakeUpCategoryManager.getInstance().isItemDownloaded(i));
            assertTrue(MakeUpCategoryManager.getInstance().isConfigDownloaded(i));
        }

        // The second click on the same button acts as "use": it returns RESULT_OK with the English
        // name "Star 1" and finishes the screen.
        a.findViewById(R.id.downloadmaterial).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Star 1", shadowOf(a).getResultIntent().getStringExtra("selectItemEnName"));
        assertTrue(a.isFinishing());
    }
}
