/*
 * Exercises the online resource library against a local server that serves a per-test copy of the
 * material data. It covers browsing categories and grids, offline start, downloading each resource
 * type, a rate-gated item, a failed download, deleting from the manage screen, and the update
 * badge. Setup resets the shared singletons, copies the data into a temporary folder and starts
 * the server, and teardown stops it. Tests drive the real activities and poll with await while
 * idling the main looper. They find rows and cells through the adapters' getView, then confirm
 * results both on screen and in ResourceManager's per-type managers.
 */
package com.calmedex.ResourceOnlineLibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;
import com.calmedex.stub.TestMaterials;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BorderDownloader;
import unnamed.MaterialUrls;
import unnamed.OnlineUpdateChecker;
import unnamed.ResourceManager;

/** The online library jobs against the materials stand-in (stubs/), serving a copy of the test data. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLibraryTest {
    /**
     * Gives each test its own folder, removed after the test, to hold the copied data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestMaterials server;
    /**
     * Kept so that a test can rewrite a served file, as the update test does with the timestamp
     * file.
     */
    private File data;

    @Before
    public void startServer() throws Exception {
        // Singletons outlive the application Robolectric makes for each test; start them afresh.
        TestMaterials.resetSingletons(ResourceManager.class, OnlineUpdateChecker.class);
        // The server serves this copy, so edits a test makes stay within that test.
        data = TestMaterials.copy(tmp);
        server = TestMaterials.serve(data);
    }

    @After
    public void stopServer() {
        // Runs after every test, so the server does not outlive it.
        server.stop();
    }

    /**
     * Each round idles the main looper so posted callbacks run, then sleeps 20 ms for background
     * work; past the ten-second deadline, assertTrue fails.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private MainResourceLibraryActivity openLibrary() throws Exception {
        final MainResourceLibraryActivity activity = Robolectric.buildActivity(MainResourceLibraryActivity.class).setup().get();
        // The content fragment is not yet in the container straight after setup, so wait until it
        // is; the extra idle then lets its posted work settle.
        await(() -> activity.getSupportFragmentManager().findFragmentById(com.calmedex.activity.R.id.materials_contrainer) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the group row named name in the category list and returns the grid that opens. */
    private GridView openGroup(MainResourceLibraryActivity activity, String name) throws Exception {
        // getView with a null convert view builds a fresh row just to read its text. The first
        // ViewGroup row whose text contains name is clicked, and rows that are a bare TextView are
        // passed over.
        ListView list = (ListView) activity.findViewById(com.calmedex.activity.R.id.typelist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof ViewGroup && text(row).contains(name)) {
                list.performItemClick(row, i, i);
                break;
            }
        }
        // Idle before looking up the grid so the click's posted work runs; a null grid means no
        // row matched or the group did not open.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(com.calmedex.activity.R.id.res_gridView);
        assertNotNull("group " + name + " opened", grid);
        return grid;
    }

    /**
     * Flattens a view tree depth-first into each TextView's text followed by "|", so a row with
     * labels "Borders" and "2" gives "Borders|2|". The trailing "|" lets callers match a whole
     * label, so "Border 301|" does not match "Border 3010".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Collects the resId of each item in adapter order; callers compare its toString, for example
     * [301, 302].
     */
    private static ArrayList<Integer> gridIds(GridView grid) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((TResInfo) grid.getAdapter().getItem(i)).resId);
        }
        return ids;
    }

    /** Taps the grid cell of resId, as the user does. */
    private static void tap(GridView grid, int resId) {
        // Builds a fresh cell with getView and clicks it, so this relies on getView wiring the
        // click handler; if no item matches, it throws an AssertionError.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((TResInfo) grid.getAdapter().getItem(i)).resId == resId) {
                ResItemView cell = (ResItemView) grid.getAdapter().getView(i, null, grid);
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + resId);
    }

    @Test
    public void browseShowsCategoriesGroupsAndGridOfItemsNotInstalled() throws Exception {
        // Each of the seven category labels must appear as a whole label among the rows, and the
        // Borders group lists exactly 301 and 302 while nothing is installed.
        MainResourceLibraryActivity activity = openLibrary();
        ListView list = (ListView) activity.findViewById(com.calmedex.activity.R.id.typelist);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(text(list.getAdapter().getView(i, null, list)));
        }
        for (String name : new String[]{"Editor", "Scenes", "Light", "Borders", "Collage", "Free styles", "Rect styles"}) {
            assertTrue(name + " in " + shown, shown.toString().contains(name + "|"));
        }
        GridView grid = openGroup(activity, "Borders");
        assertEquals("[301, 302]", gridIds(grid).toString());
    }

    @Test
    public void offlineOnlyTheTipShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) CalmedexApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the library starts offline. openLibrary is not used, because it
        // waits for a fragment that the last assertion shows never appears here.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainResourceLibraryActivity activity = Robolectric.buildActivity(MainResourceLibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert dialog must be the offline tip, and it must be showing.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentById(com.calmedex.activity.R.id.materials_contrainer));
    }

    @Test
    public void downloadEachTypeRegistersItAndGatedItemsStay() throws Exception {
        final ResourceManager rm = ResourceManager.getInstance();
        // Each row holds a group name, the ids to download, and a gated id that must stay listed;
        // 0 means the group has no gated item to try.
        Object[][] groups = {
                {"Scenes", new int[]{101, 102}, 103},
                {"Light", new int[]{201, 202}, 203},
                {"Borders", new int[]{301, 302}, 0},
                {"Free styles", new int[]{401, 402}, 0},
                {"Rect styles", new int[]{501, 502}, 0}};
        final MainResourceLibraryActivity activity = openLibrary();
        for (Object[] group : groups) {
            final GridView grid = openGroup(activity, (String) group[0]);
            for (final int id : (int[]) group[1]) {
                tap(grid, id);
                // An item leaves the grid once it is installed, so its absence marks that download
                // as done.
                await(() -> !gridIds(grid).contains(id));
            }
            int gated = (Integer) group[2];
            if (gated > 0) {
                tap(grid, gated);
                // A gated tap should start nothing; the short sleep and idle give any download a
                // chance to run before checking that the item is still listed.
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(gridIds(grid).contains(gated));
            }
            // backClicked returns to the category list so the next group can be opened.
            activity.backClicked();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reopened, a group lists only what isn't installed.
        assertEquals("[103]", gridIds(openGroup(activity, "Scenes")).toString());
        // Each type's manager must now hold the downloaded ids and not the gated ones. The opacity
        // and inner width are the values carried by the served data, and a downloaded scene's
        // cover bitmap must load.
        assertTrue(rm.getPipResourceManager().isExistedByResId(102, com.calmedex.piprender.ESceneMode.SCENE_MODE1));
        assertFalse(rm.getPipResourceManager().isExistedByResId(103, com.calmedex.piprender.ESceneMode.SCENE_MODE1));
        assertTrue(rm.getLightingFilterManager().isExistInfoByResId(201));
        assertFalse(rm.getLightingFilterManager().isExistInfoByResId(203));
        assertEquals(0.8f, rm.getLightingFilterManager().getInfoByResId(202).opacity, 0.001f);
        assertTrue(rm.getBorderManager().isExistInfoByResId(302));
        assertEquals(4, rm.getBorderManager().getInfoByResId(302).getInnerPx2());
        assertTrue(rm.getFreeComposeStyleManager().isExistInfoByResId(401));
        assertTrue(rm.getRectStyleManager().isExistInfoByResId(502));
        assertNotNull(rm.getPipResourceManager().getSceneInfoById(101, com.calmedex.piprender.ESceneMode.SCENE_MODE1).getPipCoverBitmap());
    }

    @Test
    public void rateGateOpensTheStoreAndThenTheItemDownloads() throws Exception {
        MainResourceLibraryActivity activity = openLibrary();
        final GridView grid = openGroup(activity, "Light");
        tap(grid, 203);
        // Tapping the gated light item brings up a dialog instead of downloading; its positive
        // button starts a store view intent for this app's own package.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // Once the store has been opened, the same tap downloads 203 and the item leaves the grid.
        tap(grid, 203);
        await(() -> !gridIds(grid).contains(203));
        assertTrue(ResourceManager.getInstance().getLightingFilterManager().isExistInfoByResId(203));
    }

    @Test
    public void packMissingOnServerFailsAndItemStays() throws Exception {
        MainResourceLibraryActivity activity = openLibrary();
        GridView grid = openGroup(activity, "Free styles");
        // Item 403 is listed but its pack is absent, so the download fails; the wait ends when a
        // latest dialog exists and has already closed.
        tap(grid, 403);
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // A failed download leaves the item in the grid and unregistered.
        assertTrue(gridIds(grid).contains(403));
        assertFalse(ResourceManager.getInstance().getFreeComposeStyleManager().isExistInfoByResId(403));
    }

    @Test
    public void manageListsDownloadedBorderAndDeletesIt() throws Exception {
        TResInfo pack = new TResInfo();
        pack.resId = 301;
        // The pack URL is built from the server address held in the system property named by
        // MaterialUrls.SERVER_PROPERTY.
        pack.zipUrl = System.getProperty(MaterialUrls.SERVER_PROPERTY) + "/packs/border_style_301.zip";
        final boolean[] done = new boolean[1];
        // Downloads border 301 directly, outside the library screens. Only downloadFinished sets
        // the flag, so a failed download leaves await to time out.
        BorderDownloader.getInstance().download(pack, new BorderDownloader.BorderDownloadListener() {
            public void downloadStart(TResInfo res) {
            }

            public void downloadProgress(TResInfo res, float progress) {
            }

            public void downloadFailed(TResInfo res) {
            }

            public void downloadFinished(com.calmedex.ResourceOnlineLibrary.border.TBorderRes res) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // The pack is unpacked into a folder named after its zip inside the border file cache.
        File folder = new File(FileManager.getInstance().getBorderFileCache().getFolderPath(), "border_style_301");
        assertTrue(new File(folder, "side.png").exists());

        // The manage screen lists installed items. The test picks the row whose labels include
        // "Border 301|", and that row's second child is the delete button.
        MainResourceManageActivity activity = Robolectric.buildActivity(MainResourceManageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(com.calmedex.activity.R.id.typelist);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text(v).contains("Border 301|")) {
                row = v;
            }
        }
        assertNotNull(row);
        ((Button) ((ViewGroup) row).getChildAt(1)).performClick();

        // Deleting removes the folder and the manager entry, and takes the name out of the
        // archived border list, which still keeps a built-in entry; the list is then empty.
        assertFalse(folder.exists());
        assertFalse(ResourceManager.getInstance().getBorderManager().isExistInfoByResId(301));
        // String.valueOf turns a null archive into the text "null", so a missing archive fails the
        // contains check instead of throwing.
        String archived = String.valueOf(FileManager.getInstance().unarchiveFilterManger(EOnlineResType.BORDER));
        assertTrue(archived.contains("border/border19/icon.png"));
        assertFalse(archived.contains("border_style_301"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void updateBadgeClearsWhenGroupOpenedUntilServerTimeMoves() throws Exception {
        final JSONObject[] result = new JSONObject[1];
        final OnlineUpdateChecker checker = OnlineUpdateChecker.getInstance();
        // checkUpdate answers through the callback, possibly later, so each call is followed by a
        // wait on result; the first answer marks borders as new.
        checker.checkUpdate(json -> result[0] = json);
        await(() -> result[0] != null);
        assertTrue(checker.hasNewRes(result[0], EOnlineResType.BORDER));

        MainResourceLibraryActivity activity = openLibrary();
        // Opening the Borders group clears its badge, while light filters, never opened, still
        // count as new.
        openGroup(activity, "Borders");
        result[0] = null;
        checker.checkUpdate(json -> result[0] = json);
        await(() -> result[0] != null);
        assertFalse(checker.hasNewRes(result[0], EOnlineResType.BORDER));
        assertTrue(checker.hasNewRes(result[0], EOnlineResType.LIGHT_FILTER));

        // Writes a server time one minute past now, for borders only, so it is later than when the
        // group was opened.
        long later = System.currentTimeMillis() + 60000;
        Files.write(new File(data, "home/material/getTimestamp/index.json").toPath(),
                ("{\"data\":[{\"type\":\"BORDER\",\"time\":\"" + later + "\"}]}").getBytes("UTF-8"));
        // Dropping the entry under this key from the application's JSON cache makes the next check
        // read the rewritten file instead of reusing the earlier answer.
        CalmedexApplication.jsonCache.remove("json_newonline_updatetime");
        result[0] = null;
        checker.checkUpdate(json -> result[0] = json);
        await(() -> result[0] != null);
        assertTrue(checker.hasNewRes(result[0], EOnlineResType.BORDER));
    }
}
