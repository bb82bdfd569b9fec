/*
 * Drives the picture-in-picture editor under Robolectric with native graphics. Each test starts
 * the editor with an intent that carries a photo URI and, optionally, a scene id, then checks its
 * scenes, backgrounds, filters, saving and back key through the views it finds. Helpers build
 * striped JPEG photos and start an editor, idling the main looper until both its bitmaps exist.
 * Another helper measures how sharp the stripes still are. Every controller that start builds goes
 * into the static list, which the @After method tears down, and the ResourceManager singleton is
 * rebuilt before each test. The save tests share filterAndSave, which opens the process fragment,
 * applies mode and filter picks, accepts, and returns the file sent to the share screen.
 */
package com.calmedex.pip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brinedor.comlib.ui.HorizontalListView;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.model.res.EResType;
import com.calmedex.pip.model.TDFSceneInfo;
import com.calmedex.piprender.ESceneMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.stub.TestMaterials;

import calmedex.sephiroth.android.library.imagezoom.MaskScrollImageViewTouch;
import unnamed.EditBackDialog;
import unnamed.FileSaver;
import unnamed.MaskDrawable;
import unnamed.PipManager;
import unnamed.PreferenceHelper;
import unnamed.ResourceManager;

/** The picture-in-picture editor's jobs, started as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipStyleActivityTest {

    /**
     * Static, so the helper start can record controllers without an instance. closeEditors empties
     * it after each test, so it only ever holds the current test's editors.
     * recreatedEditorStillShowsThePhoto reads the last entry to get the controller start just
     * built.
     */
    private static final java.util.List<ActivityController<PipStyleActivity>> started = new java.util.ArrayList<ActivityController<PipStyleActivity>>();

    @After
    public void closeEditors() {
        // Each editor goes through pause, stop and destroy in lifecycle order before the list is
        // cleared. The idle that follows runs any main-looper tasks those callbacks posted.
        for (ActivityController<PipStyleActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void freshManagers() throws Exception {
        // Singletons outlive the application Robolectric makes for each test; start them afresh.
        TestMaterials.resetSingletons(ResourceManager.class);
    }

    /** A photo with fine black and white stripes (a blur flattens them) over a red lower half. */
    static String makePhoto(String name, int lowerColor) throws Exception {
        // The top half (rows 0 to 179) gets 4-pixel-wide stripes and the bottom half (rows 180 to
        // 359) the given colour. Tests sample the upper half for sharpness and the lower half for
        // identity.
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int x = 0; x < 480; x += 4) {
            // Stripe index x/4 alternates. Columns 0 to 3 are black and 4 to 7 white, so green
            // jumps by 255 at every fourth column.
            paint.setColor((x / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
            canvas.drawRect(x, 0, x + 4, 180, paint);
        }
        paint.setColor(lowerColor);
        canvas.drawRect(0, 180, 480, 360, paint);
        // The file takes its name from the caller, so each test's photo is a separate file in the
        // cache directory. Reusing a name overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // Returned as a string because start puts it straight into the "SelectedImageUri" extra.
        return Uri.fromFile(file).toString();
    }

    /**
     * Polls for up to 20 seconds. The main looper is idled before each check so posted callbacks
     * have run, and the loop sleeps 10 ms between checks. It fails with an AssertionError when
     * time runs out. Even a condition that is already true gets one idle first.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static PipStyleActivity start(String imageUri, String sceneId) throws Exception {
        // as the home screen's pip item does before the editor opens
        PipManager.getInstance().reset();
        // The scene id extra is added only when given. With null, the editor picks its own default
        // scene, which the compose test checks is the first local rectangle scene.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PipStyleActivity.class);
        intent.putExtra("SelectedImageUri", imageUri);
        if (sceneId != null) {
            intent.putExtra("SelectedInfoId", sceneId);
        }
        // setup() takes the activity through create, start, resume and visible. The bitmaps are
        // then awaited rather than assumed to be ready.
        ActivityController<PipStyleActivity> controller = Robolectric.buildActivity(PipStyleActivity.class, intent).setup();
        started.add(controller);
        final PipStyleActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSourceBitmap() != null && activity.getBgSourceBitmap() != null;
            }
        });
        return activity;
    }

    /** Mean difference of horizontally adjacent pixels' green value: high for stripes. */
    static double edges(Bitmap bitmap, int rowFraction) {
        // Samples a single row at height/rowFraction. With 4 on a 360-high photo that is row 90,
        // inside the striped half. For intact 4-pixel stripes, 119 edges of 255 over 480 columns
        // give about 63. That is why the tests expect more than 40 when sharp and less than 10
        // once blurred.
        int y = bitmap.getHeight() / rowFraction;
        double sum = 0;
        for (int x = 1; x < bitmap.getWidth(); x++) {
            sum += Math.abs(Color.green(bitmap.getPixel(x, y)) - Color.green(bitmap.getPixel(x - 1, y)));
        }
        return sum / bitmap.getWidth();
    }

    static Bitmap shownBitmap(ImageView view) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void composeShowsFirstLocalSceneOverBlurredPhotoAndSwitchesScene() throws Exception {
        PipStyleActivity activity = start(makePhoto("compose", Color.RED), null);

        TDFSceneInfo scene = activity.getSceneInfo();
        // No scene id was sent, so the current scene must be the first local one of the rectangle
        // catalog in mode 1.
        assertEquals(activity.getResourceManager().getFirstLocalInfo(com.calmedex.piprender.ESceneCatalog.SCENE_RECTANGLE_SHAPE, ESceneMode.SCENE_MODE1).resId, scene.resId);
        MaskScrollImageViewTouch fore = (MaskScrollImageViewTouch) activity.findViewById(R.id.foreImageView);
        // Same instance, not just equal pixels: the foreground view draws the editor's source
        // bitmap directly.
        assertSame(activity.getSourceBitmap(), ((MaskDrawable) fore.getDrawable()).getBitmap());
        assertTrue(edges(activity.getSourceBitmap(), 4) > 40);
        // The background is the same photo, so low edge energy on the stripe row shows it was
        // blurred.
        assertTrue(edges(activity.getBgSourceBitmap(), 4) < 10);
        ImageView cover = (ImageView) activity.findViewById(R.id.coverImageView);
        assertTrue(shownBitmap(cover).sameAs(scene.getPipCoverBitmap()));

        HorizontalListView strip = (HorizontalListView) activity.findViewById(R.id.filter_list_view);
        TDFSceneInfo other = activity.getResourceManager().getSceneInfoById(3, ESceneMode.SCENE_MODE1);
        int position = positionOf(strip.getAdapter(), other.resId);
        // Uses the adapter position as the child index too, so scene 3 must have a child at that
        // index in the strip. The idle lets the click's work run before the asserts.
        strip.performItemClick(strip.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, activity.getSceneInfo().resId);
        assertTrue(shownBitmap(cover).sameAs(other.getPipCoverBitmap()));
        // Checks both ways so a cover equal to both scenes' covers would not pass.
        assertFalse(shownBitmap(cover).sameAs(scene.getPipCoverBitmap()));
    }

    @Test
    public void composeUsesTheSceneIdTheHomeScreenSends() throws Exception {
        // The id travels as a string extra, as the home screen sends it, and is read back as resId
        // 2.
        PipStyleActivity activity = start(makePhoto("withid", Color.RED), "2");
        assertEquals(2, activity.getSceneInfo().resId);
        ImageView cover = (ImageView) activity.findViewById(R.id.coverImageView);
        assertTrue(shownBitmap(cover).sameAs(activity.getSceneInfo().getPipCoverBitmap()));

        // an id the manager doesn't know falls back to the first local scene
        PipStyleActivity unknown = start(makePhoto("unknownid", Color.RED), "999");
        // The fallback lands on resId 1, the first local scene.
        assertEquals(1, unknown.getSceneInfo().resId);
    }

    @Test
    public void recreatedEditorStillShowsThePhoto() throws Exception {
        start(makePhoto("recreate", Color.RED), null);
        ActivityController<PipStyleActivity> controller = started.get(started.size() - 1);
        // recreate destroys and rebuilds the activity. controller.get() after it returns the new
        // instance, not the one start returned.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PipStyleActivity again = controller.get();
        // The photo must survive the rebuild both unrecycled and shown as the foreground drawable.
        assertFalse(again.getSourceBitmap().isRecycled());
        MaskScrollImageViewTouch fore = (MaskScrollImageViewTouch) again.findViewById(R.id.foreImageView);
        assertSame(again.getSourceBitmap(), ((MaskDrawable) fore.getDrawable()).getBitmap());
    }

    @Test
    public void centrePointSetWhileALayoutIsPendingIsApplied() throws Exception {
        PipStyleActivity activity = start(makePhoto("centre", Color.RED), null);
        MaskScrollImageViewTouch fore = (MaskScrollImageViewTouch) activity.findViewById(R.id.foreImageView);
        Bitmap photo = activity.getSourceBitmap();
        // Requests a layout first so the centre point is set while that layout is pending. The
        // asserts then show it survived the layout pass (x within 1 px of a quarter of the width).
        fore.requestLayout();
        fore.setImageCenterPoint(new android.graphics.PointF(photo.getWidth() / 4f, photo.getHeight() / 2f), photo.getWidth(), photo.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fore.isLayoutRequested());
        assertEquals(photo.getWidth() / 4f, fore.getImageCenterPointF().x, 1f);
    }

    static int positionOf(ListAdapter adapter, int resId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            TDFSceneInfo info = (TDFSceneInfo) adapter.getItem(i);
            // Entries of type RES are skipped, so only a scene entry with the id counts. The first
            // match wins.
            if (info.resId == resId && info.getResType() != EResType.RES) {
                return i;
            }
        }
        // Throwing makes the helper double as an assertion that a scene is in the strip.
        throw new AssertionError("scene " + resId + " not in the strip");
    }

    @Test
    public void replaceBackgroundUsesThePickedImage() throws Exception {
        final PipStyleActivity activity = start(makePhoto("fore", Color.RED), null);
        // Keeps the old bitmap so the wait below can detect the replacement by identity.
        final Bitmap before = activity.getBgSourceBitmap();
        String blue = makePhoto("newbg", Color.BLUE);

        activity.findViewById(R.id.modelselect_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the context menu lists replace foreground, replace background, cancel
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The picker intent is only captured. receiveResult then hands the blue photo's URI back
        // as if the user picked it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(blue)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getBgSourceBitmap() != before;
            }
        });

        Bitmap background = activity.getBgSourceBitmap();
        // Samples at 7/8 of the height, inside the new photo's blue lower half. A red foreground
        // pixel at (240, 300), also in the lower half, shows the foreground photo was not
        // replaced.
        int lower = background.getPixel(background.getWidth() / 2, background.getHeight() * 7 / 8);
        assertTrue(Color.blue(lower) > 200 && Color.red(lower) < 60);
        int fore = activity.getSourceBitmap().getPixel(240, 300);
        assertTrue(Color.red(fore) > 200 && Color.blue(fore) < 60);
    }

    static File filterAndSave(String name, String... picks) throws Exception {
        final PipStyleActivity activity = start(makePhoto(name, Color.RED), null);
        // The activity's accept button opens the process fragment. The wait polls until the
        // fragment's filter strip has item views.
        activity.findViewById(R.id.action_bar_accept).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup list = filterItems(activity);
                return list != null && list.getChildCount() > 0;
            }
        });
        // the toggles show between the image frame and the filter strip
        View process = activity.getSupportFragmentManager().findFragmentById(R.id.pip_style_contrainer).getView();
        // All bounds are in window coordinates, so views inside different parents can be compared.
        // Each toggle must have height and lie between the render area and the filter strip.
        Rect strip = bounds(process.findViewById(R.id.filter_list_view));
        for (int id : new int[]{R.id.pipmodel_fore, R.id.pipmodel_back, R.id.pipmodell_all}) {
            Rect toggle = bounds(process.findViewById(id));
            assertTrue(toggle.height() > 0 && toggle.bottom <= strip.top);
            assertTrue(bounds(process.findViewById(R.id.pipOpenGLlayout)).bottom <= toggle.top);
        }
        // picks: a mode button id name then a filter name, in turn
        for (int i = 0; i < picks.length; i += 2) {
            // Picks come in pairs: a mode button's id name, resolved through getIdentifier, then
            // the label of a filter item to click. An odd count would index past the array.
            int mode = activity.getResources().getIdentifier(picks[i], "id", activity.getPackageName());
            activity.findViewById(mode).performClick();
            ViewGroup items = filterItems(activity);
            // Items are matched by their TextView text, and every item with a matching label is
            // clicked.
            for (int k = 0; k < items.getChildCount(); k++) {
                if (picks[i + 1].equals(((TextView) items.getChildAt(k)).getText().toString())) {
                    items.getChildAt(k).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This accept button is looked up in the fragment's own view. It is a different view from
        // the activity's accept button clicked earlier.
        View accept = activity.getSupportFragmentManager().findFragmentById(R.id.pip_style_contrainer).getView().findViewById(R.id.action_bar_accept);
        accept.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the saved file's URI as a string. Its parent directory must
        // equal FileSaver.getSavePath(), compared canonically so symlinks and relative parts do
        // not matter.
        File file = new File(Uri.parse(share.getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        assertEquals(new File(FileSaver.getSavePath()).getCanonicalPath(), file.getParentFile().getCanonicalPath());
        return file;
    }

    static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    static Bitmap decode(File file) throws Exception {
        // The stream is closed even if decoding throws. decodeStream returns null for data it
        // cannot decode, which the callers assert against.
        FileInputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    static ViewGroup filterItems(PipStyleActivity activity) {
        PipProcessFragment fragment = (PipProcessFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pip_style_contrainer);
        // Returns null until the fragment and its view exist, so waitFor conditions can poll
        // safely from the first moment. The strip's first child is the container holding the
        // filter item views.
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        ViewGroup strip = (ViewGroup) fragment.getView().findViewById(R.id.filter_list_view);
        return (ViewGroup) strip.getChildAt(0);
    }

    /** When the chosen save folder can't be written, the failure is told and the progress dialog goes away. */
    @Test
    public void failedSaveTakesTheProgressDialogDown() throws Exception {
        File blocker = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blocker");
        // The blocker is a plain file, so a "Pictures" folder beneath it cannot be created. Saving
        // to that save_path preference must therefore fail.
        blocker.createNewFile();
        PreferenceHelper.putString("save_path", RuntimeEnvironment.getApplication(), new File(blocker, "Pictures").getPath());
        final PipStyleActivity activity = start(makePhoto("unsaved", Color.RED), null);
        activity.findViewById(R.id.action_bar_accept).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup list = filterItems(activity);
                return list != null && list.getChildCount() > 0;
            }
        });
        activity.getSupportFragmentManager().findFragmentById(R.id.pip_style_contrainer).getView().findViewById(R.id.action_bar_accept).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the save-failure toast, whose text is compared with the string
                // resource.
                return activity.getString(R.string.photo_share_save_fail).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // After one more idle, no fragment tagged "process" may remain.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("process"));
    }

    @Test
    public void filterForegroundBackgroundAndBothThenSaveAndShare() throws Exception {
        // With no picks the photo is saved unfiltered, giving the baseline.
        File plain = filterAndSave("plain");
        // the filtered one on a 1080x1920 phone
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        File filtered = filterAndSave("filtered", "pipmodel_fore", "Mono", "pipmodel_back", "Warm", "pipmodell_all", "Retro");

        Bitmap a = decode(plain);
        Bitmap b = decode(filtered);
        assertNotNull(a);
        assertNotNull(b);
        // Equal widths mean the saved size does not follow the screen, so the pixel grids can be
        // compared directly.
        assertEquals(a.getWidth(), b.getWidth());
        double diff = 0;
        // Samples every eighth pixel in both directions and sums the red and blue differences. The
        // sum is divided by roughly the number of samples, so more than 20 means a clear average
        // colour change.
        for (int y = 0; y < a.getHeight(); y += 8) {
            for (int x = 0; x < a.getWidth(); x += 8) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                diff += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        assertTrue(diff / ((a.getWidth() / 8) * (a.getHeight() / 8)) > 20);
    }

    @Test
    public void onlineSceneIsDownloadedAndBecomesTheCurrentScene() throws Exception {
        File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "materials");
        // The materials are copied into the cache so the server serves, and downloads come from, a
        // copy rather than the source tree.
        copy(new File("src/test/resources/materials"), data);
        TestMaterials server = TestMaterials.serve(data);
        try {
            final PipStyleActivity activity = start(makePhoto("online", Color.RED), null);
            activity.findViewById(R.id.library_btn).performClick();
            final ListView grid = (ListView) activity.findViewById(R.id.listview);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // idleFor advances the looper clock 100 ms on each poll, so delayed tasks such
                    // as deferred list loads get to run.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
                }
            });
            View cell = null;
            for (int i = 0; i < grid.getAdapter().getCount() && cell == null; i++) {
                // Builds each row through the adapter's getView and scans its children, cast to
                // ResItemView. The search stops after the row in which scene 101 is found.
                View row = grid.getAdapter().getView(i, null, grid);
                if (row instanceof ViewGroup) {
                    for (int k = 0; k < ((ViewGroup) row).getChildCount(); k++) {
                        ResItemView item = (ResItemView) ((ViewGroup) row).getChildAt(k);
                        if (item.getResInfo().resId == 101) {
                            cell = item;
                        }
                    }
                }
            }
            cell.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Done when scene 101 becomes current, meaning the download and the switch
                    // both finished.
                    return activity.getSceneInfo().resId == 101;
                }
            });

            TDFSceneInfo scene = activity.getSceneInfo();
            assertEquals(EResType.NETWORK, scene.getResType());
            // The manager must now know scene 101 as existing in mode 1, and the cover must show
            // its cover bitmap.
            assertTrue(activity.getResourceManager().isExistedByResId(101, ESceneMode.SCENE_MODE1));
            ImageView cover = (ImageView) activity.findViewById(R.id.coverImageView);
            assertNotNull(scene.getPipCoverBitmap());
            assertTrue(shownBitmap(cover).sameAs(scene.getPipCoverBitmap()));
            HorizontalListView strip = (HorizontalListView) activity.findViewById(R.id.filter_list_view);
            // Used as an assertion: positionOf throws if the downloaded scene is missing from the
            // strip.
            positionOf(strip.getAdapter(), 101);
        } finally {
            // Stopping in finally also clears the server URL property when the test fails.
            server.stop();
        }
    }

    static void copy(File from, File to) throws Exception {
        // Copies recursively, creating directories as needed. REPLACE_EXISTING lets a second run
        // over the same cache directory overwrite the files.
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void backWithEditsAsksToDiscardWhenTheSettingIsOn() throws Exception {
        PipStyleActivity activity = start(makePhoto("back", Color.RED), null);
        // With the back-tip setting at its default, back opens a dialog instead of finishing.
        // Choosing discard in it finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.editback_discard_txt).performClick();
        assertTrue(activity.isFinishing());

        // Turning NeedBackTip off makes the next editor's back key finish at once.
        PreferenceHelper.putBoolean(activity, "NeedBackTip", false);
        PipStyleActivity second = start(makePhoto("back2", Color.RED), null);
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof EditBackDialog && ShadowDialog.getLatestDialog() != dialog);
    }
}
