/*
 * Robolectric tests drive the home activity, CalmedexActivity, through its pager items, its
 * settings button, the routes it follows at start, its home-link dialog, the doodle list it caches
 * and its back-key exit. Before each test, reset serves TestMaterials.DATA over a local server and
 * clears the static pending-route fields, because those fields outlive one activity and would
 * otherwise carry a route into the next test. The helper home builds and idles an activity. The
 * helper started drains every intent launched so far, so a test calls it once to discard setup
 * launches before checking what a click launches.
 */
package com.calmedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.brinedor.ad.ApplicationState;
import com.brinedor.adbuttonlib.TWebBrowActivity;
import com.calmedex.stub.TestMaterials;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigLoader;
import unnamed.ExitDialog;
import unnamed.OnlineResCache;
import unnamed.PreferenceHelper;

/** The home screen: its pager items, routes, home link and exit. */
@RunWith(RobolectricTestRunner.class)
public class CalmedexActivityTest {
    /**
     * A file URI used as the pending photo; each editor route must pass this exact string on to
     * the screen it opens.
     */
    private static final String PHOTO = "file:///sdcard/DCIM/photo.jpg";

    /**
     * Holds the folder tree that the doodle test serves in place of the standard data; JUnit
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in reset and replaced by the doodle test, so restore stops whichever server is
     * current.
     */
    private TestMaterials server;
    /**
     * Root URL of the server from reset, used to build the expected news address in
     * homeLinkOpensWebPage.
     */
    private String base;

    /**
     * Runs before every test, so home() builds an activity with no route unless route() has set
     * the static fields first. _isGoogleApk starts as true, the case in which one back press shows
     * the exit dialog.
     */
    @Before
    public void reset() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestMaterials.serve(TestMaterials.DATA);
        base = server.url();
        CalmedexActivity.pendingRouteCode = -1;
        CalmedexActivity.hasPendingImage = false;
        CalmedexActivity.pendingImageUri = null;
        ApplicationState._isGoogleApk = true;
    }

    /**
     * Sets _isGoogleApk back to true even when exitByDoubleBackOrDialog failed after setting it to
     * false, so the static flag cannot reach later tests.
     */
    @After
    public void restore() {
        server.stop();
        ApplicationState._isGoogleApk = true;
    }

    /**
     * Builds the activity through create, start and resume, then runs the main-looper tasks
     * already due, so work posted during setup has run. Tasks posted with a delay still wait,
     * which is why homeLinkOpensWebPage advances the clock itself.
     */
    private static CalmedexActivity home() {
        CalmedexActivity activity = Robolectric.buildActivity(CalmedexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Pops started intents from the shadow until none is left. A second call therefore returns
     * only the launches made after the first call, and any call also throws away launches the test
     * doesn't check.
     */
    private static List<Intent> started(CalmedexActivity activity) {
        List<Intent> list = new ArrayList<Intent>();
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            list.add(i);
        }
        return list;
    }

    /**
     * Clicks every home pager item by its view tag and checks that each click starts exactly one
     * activity of the expected class. The map is a LinkedHashMap, so items are clicked in the
     * listed order. Then next_page moves the pager from page 0 to 1 and prev_page moves it back to
     * 0.
     */
    @Test
    public void homeItemsOpenTheirScreens() {
        CalmedexActivity activity = home();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("insta_mag", "com.obrora.activity.library.activity.NewMagLibraryActivity");
        expected.put("collage", "com.calmedex.activity.photoselector.PhotoSelectorActivity");
        expected.put("tagtag", "com.brinedor.tiezhicam.StickerActivityCameraNew");
        expected.put("pip", "com.calmedex.activity.photoselector.SinglePhotoSelectorActivity");
        expected.put("prisma", "com.brinedor.prismalib.camera.PrismaCameraNoGpuActivity");
        expected.put("proedit", "com.calmedex.activity.photoselector.ProEditPhotoSelectActivity");
        expected.put("material", "com.calmedex.ResourceOnlineLibrary.activity.MainResourceLibraryActivity");
        expected.put("secret_album", "com.brinedor.secret.SecretMainActivity");
        expected.put("instabeauty", "com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew");
        // Drains launches made during setup so that they don't break the first item's count of 1.
        started(activity);
        for (Map.Entry<String, String> e : expected.entrySet()) {
            pager.findViewWithTag(e.getKey()).performClick();
            List<Intent> opened = started(activity);
            // The tag is the assertion message, so a failure names the item that opened the wrong
            // screen or none.
            assertEquals(e.getKey(), 1, opened.size());
            assertEquals(e.getKey(), e.getValue(), opened.get(0).getComponent().getClassName());
        }
        pager.findViewWithTag("next_page").performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.findViewWithTag("prev_page").performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /** On a 1080x1920 phone (xxhdpi) the item grid sits below the settings button, and a tap there opens Settings. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void atXxhdpiTheSettingsButtonShowsAboveTheGridAndOpensSettings() {
        // Locations are window coordinates. The grid's top y must be at or below the button's
        // bottom, which is its top y plus its height.
        CalmedexActivity activity = home();
        View setting = activity.findViewById(R.id.home_setting);
        int[] at = new int[2], grid = new int[2];
        setting.getLocationInWindow(at);
        activity.findViewById(R.id.home_layout_function).getLocationInWindow(grid);
        assertTrue(grid[1] >= at[1] + setting.getHeight());
        started(activity);
        View window = activity.getWindow().getDecorView();
        // Taps the centre of the button; for example, a button at (20, 60) of size 100x40 gives x
        // 70 and y 80.
        float x = at[0] + setting.getWidth() / 2f, y = at[1] + setting.getHeight() / 2f;
        // Sending down and up through the decor view rather than calling performClick checks that
        // no other view covers the button at that point and takes the touch.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view runs its click from a task it posts on touch-up, so the looper must idle before
        // the launch can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingActivity.class.getName(), started(activity).get(0).getComponent().getClassName());
    }

    /**
     * Sets the static fields of a pending route and then builds a home activity, which follows the
     * route during setup. A null photo means no pending photo. It asserts that exactly one
     * activity was started and that hasPendingImage is false again, then returns that activity's
     * intent.
     */
    private static Intent route(int code, String subtype, String photo) {
        CalmedexActivity.pendingRouteCode = code;
        CalmedexActivity.pendingRouteData = subtype;
        CalmedexActivity.hasPendingImage = photo != null;
        CalmedexActivity.pendingImageUri = photo;
        List<Intent> opened = started(home());
        assertEquals(1, opened.size());
        assertFalse(CalmedexActivity.hasPendingImage);
        return opened.get(0);
    }

    /**
     * Codes 203, 207 and 218 with a pending photo open the border, filter and tag editors, each of
     * which takes the photo under its own extra name. Code 205 with a photo opens the PIP editor.
     * Without a photo, codes 203, 207 and 218 open the ProEdit picker, which the
     * KPhotoSelectProEditFunName extra tells which function to run, and code 205 opens the
     * single-photo picker.
     */
    @Test
    public void routesOpenEditorOnPendingPhotoElsePicker() {
        Intent border = route(203, "", PHOTO);
        assertEquals("com.brinedor.fotoproedit.activity.ProEditNewBorderActivity", border.getComponent().getClassName());
        assertEquals(PHOTO, border.getStringExtra("KIMAGEURL"));
        assertTrue(border.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false));
        assertTrue(border.getBooleanExtra("DIRECT_SHARE", false));

        // For 205 the subtype string is passed on unchanged as SelectedInfoId, here 102.
        Intent pip = route(205, "102", PHOTO);
        assertEquals("com.calmedex.pip.activity.PipStyleActivity", pip.getComponent().getClassName());
        assertEquals(PHOTO, pip.getStringExtra("SelectedImageUri"));
        assertEquals("102", pip.getStringExtra("SelectedInfoId"));

        Intent filter = route(207, "", PHOTO);
        assertEquals("com.brinedor.fotoproedit.activity.ProEditFilterActivity", filter.getComponent().getClassName());
        assertEquals(PHOTO, filter.getStringExtra("KIMAGEURI"));
        assertTrue(filter.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false));

        Intent tag = route(218, "", PHOTO);
        assertEquals("com.brinedor.fotoproedit.activity.ProEditTagActivity", tag.getComponent().getClassName());
        assertEquals(PHOTO, tag.getStringExtra("selected_image_uri"));
        assertTrue(tag.getBooleanExtra("DIRECT_SHARE", false));

        // Each row pairs a route code with the function name that the picker must receive.
        String[][] pickers = {{"203", "ProEdit_Border"}, {"207", "ProEdit_Filter"}, {"218", "ProEdit_Tag"}};
        for (String[] p : pickers) {
            Intent picker = route(Integer.parseInt(p[0]), "", null);
            assertEquals("com.calmedex.activity.photoselector.ProEditPhotoSelectActivity", picker.getComponent().getClassName());
            assertEquals(p[1], picker.getStringExtra("KPhotoSelectProEditFunName"));
            assertTrue(picker.getBooleanExtra("DIRECT_SHARE", false));
        }
        assertEquals("com.calmedex.activity.photoselector.SinglePhotoSelectorActivity",
                route(205, "102", null).getComponent().getClassName());
    }

    /** A Prisma route whose style id is not a number still opens the editor on the pending photo. */
    @Test
    public void prismaRouteWithNonNumericStyleKeepsThePhoto() {
        // The style id oil is not a number, yet sourceId comes back as -1. That differs from the
        // getIntExtra default of 0, so the extra really is set and not merely absent.
        Intent prisma = route(221, "oil", PHOTO);
        assertEquals("com.brinedor.prismalib.camera.PrismaHandleActivity", prisma.getComponent().getClassName());
        assertEquals(PHOTO, prisma.getStringExtra("imageUri"));
        assertEquals(-1, prisma.getIntExtra("sourceId", 0));
    }

    @Test
    public void homeLinkOpensWebPage() throws Exception {
        // Clears ConfigLoader's static config by reflection and fetches it again, so the link
        // comes from this test's server and not from a config that an earlier test loaded.
        Field config = ConfigLoader.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        ConfigLoader.fetch();
        // The open count is set to 2 before the activity starts; with that count the test expects
        // the What's new dialog.
        PreferenceHelper.putInt("APP_OPEN_TIME", 2);
        CalmedexActivity activity = home();
        // The dialog is expected only after the clock moves 600 ms forward, not after a plain
        // idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's new", shadowOf(link).getMessage().toString());
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(TWebBrowActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/news.html", web.getStringExtra("webUriString"));
        // Starting the browser with that same intent checks that its first WebView actually loads
        // the news address.
        TWebBrowActivity browser = Robolectric.buildActivity(TWebBrowActivity.class, web).setup().get();
        assertEquals(base + "/news.html", shadowOf(firstWebView(browser)).getLastLoadedUrl());
    }

    /**
     * Casts the first child of the content frame. This throws ClassCastException when that child
     * is not a WebView, and yields null when the frame has no children.
     */
    private static WebView firstWebView(android.app.Activity activity) {
        android.view.ViewGroup content = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    /** A doodle the list gives no id is skipped; the one after it is still cached. */
    @Test
    public void doodleListKeepsTheItemAfterOneWithoutAnId() throws Exception {
        // Stops the standard server and serves a temp folder that holds only the doodle list at
        // api/camera/bestieSelfie/Doodle.php. The first entry of that list has no rid.
        server.stop();
        File doodles = new File(tmp.newFolder("api", "camera", "bestieSelfie"), "Doodle.php");
        Files.write(doodles.toPath(), "{\"data\":[{\"name\":\"no id\"},{\"rid\":9}]}".getBytes("UTF-8"));
        server = TestMaterials.serve(tmp.getRoot());
        // Clears the OnlineResCache singleton so that the list is fetched from the new server and
        // not reused.
        TestMaterials.resetSingletons(OnlineResCache.class);
        home();
        // Sleeps for real time between idles, giving work outside the looper up to 100 rounds of
        // 20 ms, about 2 s, and stops as soon as the cache holds an entry.
        for (int i = 0; i < 100 && OnlineResCache.getInstance().getResInfos().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one entry, rid 9: the entry without an id is dropped and the one after it is
        // still kept.
        assertEquals(1, OnlineResCache.getInstance().getResInfos().size());
        assertEquals(9, OnlineResCache.getInstance().getResInfos().get(0).resId);
    }

    private static void back(CalmedexActivity activity) {
        // Calls onKeyDown directly with a back-key down event, the path through which the exit
        // logic is tested.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * With _isGoogleApk false, the first back press only shows the exit_app toast. After 2.1 s
     * another press only warns again, and a second press right after it finishes the activity.
     * With _isGoogleApk true, one press shows ExitDialog instead, and its exit button finishes the
     * activity.
     */
    @Test
    public void exitByDoubleBackOrDialog() {
        ApplicationState._isGoogleApk = false;
        CalmedexActivity activity = home();
        back(activity);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets the first press expire, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());

        ApplicationState._isGoogleApk = true;
        activity = home();
        back(activity);
        assertFalse(activity.isFinishing());
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_dialog_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
