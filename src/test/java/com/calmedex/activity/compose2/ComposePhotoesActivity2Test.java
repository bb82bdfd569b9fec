/*
 * Drives the free collage screen end to end under Robolectric with native graphics. open() writes
 * three solid-colour JPEGs to the cache, starts the activity with their uris, and waits until the
 * compose view holds three photos and has a width. Each test then clicks toolbar buttons and pager
 * thumbnails, and checks rendered or saved bitmaps. A check samples the centre of each layout
 * frame against the colour of the photo expected there. setUp passes three singleton classes to
 * TestMaterials.resetSingletons and keeps the server serveCopy returns for the temporary folder;
 * tearDown stops it.
 */
package com.calmedex.activity.compose2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinedor.adClasses.adListView.ADFilterListView;
import com.brinedor.fotoproedit.activity.ProEditFilterActivity;
import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TFrameItemInfo;
import com.calmedex.model.res.TResInfo;
import com.calmedex.stub.TestMaterials;
import com.calmedex.view.compose2.FreeComposeView;
import com.calmedex.view.compose2.free.PagedItemsAdapter;
import com.calmedex.view.compose2.free.FreeCollageScrollPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.EditSessionManager;
import unnamed.OnlineUpdateChecker;
import unnamed.ResourceManager;

/** The free collage's jobs, started as the collage picker starts it with three photos the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposePhotoesActivity2Test {
    /**
     * One colour per photo, indexed like the uris in open(), so photo i is expected in frame i of
     * the layout; near() compares rendered pixels against these.
     */
    static final int[] COLORS = {Color.rgb(200, 30, 30), Color.rgb(30, 160, 30), Color.rgb(30, 30, 200)};

    /**
     * JUnit creates this folder before each test and deletes it after; it is handed to serveCopy.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestMaterials server;

    @Before
    public void setUp() throws Exception {
        TestMaterials.resetSingletons(ResourceManager.class, OnlineUpdateChecker.class, EditSessionManager.class);
        server = TestMaterials.serveCopy(tmp);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, since @After methods still run when a test
        // throws.
        server.stop();
    }

    /**
     * Polls condition until it returns true, failing with "timed out" once 15 seconds have passed.
     * Each round advances the paused main looper by 10 ms, running due posted tasks, then sleeps
     * 10 ms of real time so background threads can progress. An exception thrown by condition
     * propagates at once.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Checked only after a false result, so a condition already true on its first call
            // never fails.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** As PhotoSelectorActivity's Next opens it: the picked uris as SelectedImageUriStrings. */
    static ComposePhotoesActivity2 open() throws Exception {
        ArrayList<String> uris = new ArrayList<String>();
        for (int i = 0; i < COLORS.length; i++) {
            // Widths 120, 140 and 160 at height 90, so the three photos differ in shape as well as
            // colour.
            Bitmap photo = Bitmap.createBitmap(120 + 20 * i, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLORS[i]);
            File file = new File(CalmedexApplication.appContext.getCacheDir(), "pick" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // JPEG is lossy, which is why later colour checks go through near() rather than exact
            // equality.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            uris.add(Uri.fromFile(file).toString());
        }
        Intent intent = new Intent();
        // Named by class string, the same name PhotoPickersTest expects the collage picker's Next
        // to start.
        intent.setClassName(CalmedexApplication.appContext, "com.calmedex.activity.compose2.ComposePhotoesActivity2");
        intent.putStringArrayListExtra("SelectedImageUriStrings", uris);
        // Photo count and width may not be ready when setup() returns, so it waits for both;
        // render and photoAt need a laid-out view.
        final ComposePhotoesActivity2 activity = Robolectric.buildActivity(ComposePhotoesActivity2.class, intent).setup().get();
        await(() -> activity.composeView.getPhotoCount() == 3 && activity.composeView.getWidth() > 0);
        return activity;
    }

    /**
     * Tolerance per channel: red, green and blue must each differ by less than 30, and alpha is
     * ignored. For example rgb(200,30,30) against rgb(175,50,40) differs by 25, 20 and 10, so it
     * passes.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 30 && Math.abs(Color.green(a) - Color.green(b)) < 30
                && Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    /** The colour at the centre of each place of the layout in a rendering of the collage. */
    static int[] placeColors(Bitmap page, FreeComposeView view) {
        // Frames are fractions of the page: a centerX of 0.25 on a 300-wide page samples x = 75.
        int[] colors = new int[view.getPhotoCount()];
        for (int i = 0; i < colors.length; i++) {
            // Frame i is taken to hold photo i, the order assertPhotosInPlaces relies on.
            TFrameItemInfo item = view.getLayoutInfo().frameItems.get(i);
            colors[i] = page.getPixel((int) (item.frame.centerX() * page.getWidth()), (int) (item.frame.centerY() * page.getHeight()));
        }
        return colors;
    }

    /**
     * Fails when any place shows another photo's colour, so a swap or a dropped photo is caught
     * here.
     */
    static void assertPhotosInPlaces(Bitmap page, FreeComposeView view) {
        int[] colors = placeColors(page, view);
        for (int i = 0; i < colors.length; i++) {
            assertTrue("photo " + i + " in place " + i, near(COLORS[i], colors[i]));
        }
    }

    /** The thumbnail of resId in a pager panel once the pager has made its pages. */
    static ImageView item(final View panel, final int resId) throws Exception {
        // find() skips hidden views, so it returns the visible pager panel opened by the caller's
        // last toolbar click.
        final FreeCollageScrollPageView pages = find(panel, FreeCollageScrollPageView.class);
        final ImageView[] found = new ImageView[1];
        // Each poll selects the page holding resId and scans the adapter's item views. A view
        // counts only if its tag's resId matches and it is attached, so the view returned is one
        // on a page actually shown.
        await(() -> {
            PagedItemsAdapter<?> adapter = (PagedItemsAdapter<?>) pages.getPager().getAdapter();
            // An anonymous TResInfo with only resId set serves as the lookup key for getPageIndex.
            pages.setSelectedPageIndex(adapter.getPageIndex(new TResInfo() {{ this.resId = resId; }}));
            for (ImageView v : adapter.getItemViews()) {
                if (((TResInfo) v.getTag()).resId == resId && v.isAttachedToWindow()) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Searches depth-first and returns the first match in child order, or null when none is found.
     * An invisible view is never returned, and its subtree is not searched.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on the compose view where photo index shows. */
    static void tapPhoto(FreeComposeView view, int index) {
        // Scans a 4-pixel grid row by row and taps the first point where photoAt reports index.
        for (int y = 0; y < view.getHeight(); y += 4) {
            for (int x = 0; x < view.getWidth(); x += 4) {
                if (view.photoAt(x, y) == index) {
                    long t = SystemClock.uptimeMillis();
                    // Down and up share the same coordinates, 50 ms apart, so the pair carries no
                    // movement.
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        throw new AssertionError("photo " + index + " not shown");
    }

    static Bitmap saveAndShare(Activity activity) throws Exception {
        // The started intent may not exist when performClick returns, so it is polled for below.
        activity.findViewById(R.id.proedit_action_accept).performClick();
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in next[0]
        // for use after the wait.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(NewPhotoShareActivity.class.getName(), next[0].getComponent().getClassName());
        // The share intent carries a file uri; the saved image is read directly from that path on
        // disk.
        byte[] jpeg = Files.readAllBytes(new File(Uri.parse(next[0].getStringExtra(NewPhotoShareActivity.EXTRA_IMAGE_URI)).getPath()).toPath());
        // Every JPEG file begins with the start-of-image marker bytes FF D8.
        assertTrue("a JPEG", (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void layoutShowsThePhotosAndAnotherLayoutMovesThem() throws Exception {
        ComposePhotoesActivity2 activity = open();
        FreeComposeView view = activity.composeView;
        // The screen opens on layout resource 1.
        assertEquals(1, view.getLayoutInfo().resId);
        assertPhotosInPlaces(view.render(300), view);
        // Kept to show that the next layout moves the first frame.
        float before = view.getLayoutInfo().frameItems.get(0).frame.centerX();

        // Opens the layout pager; item() then waits for thumbnail 3 to be shown before clicking
        // it.
        activity.findViewById(R.id.btn_compose_layout).performClick();
        item(activity.freeTapView, 3).performClick();
        assertEquals(3, view.getLayoutInfo().resId);
        assertTrue(view.getLayoutInfo().frameItems.get(0).frame.centerX() != before);
        assertPhotosInPlaces(view.render(300), view);

        // a 3:4 layout: the page turns portrait
        item(activity.freeTapView, 4).performClick();
        Bitmap page = view.render(300);
        // Rendered at width 300, a 3:4 page is 300 * 4 / 3 = 400 high.
        assertEquals(400, page.getHeight());
        assertPhotosInPlaces(page, view);
    }

    @Test
    public void backgroundLocalStyleThenColourThenOnlineStyle() throws Exception {
        final ComposePhotoesActivity2 activity = open();
        FreeComposeView view = activity.composeView;
        activity.findViewById(R.id.btn_compose_bg).performClick();
        item(activity.freeTapView, 1).performClick(); // bundled free_style_1, bg.png (130,180,160)
        // Pixel (2,2) is near the top-left corner, where the test expects background rather than a
        // photo.
        assertTrue(near(Color.rgb(130, 180, 160), view.render(300).getPixel(2, 2)));

        // Swatches are tagged with their ARGB int, so the same value finds the swatch and is the
        // expected pixel colour.
        View swatch = activity.freeTapView.findViewWithTag(0xffe53935);
        swatch.performClick();
        assertTrue(near(0xffe53935, view.render(300).getPixel(2, 2)));

        // Opens the online library list; cell() polls the adapter's rows until one holds resource
        // 401.
        activity.findViewById(R.id.library_btn).performClick();
        final ListView panel = (ListView) activity.findViewById(R.id.listview);
        await(() -> panel.getAdapter() != null && cell(panel, 401) != null);
        cell(panel, 401).performClick();
        // Waits until style 401 is registered with the style manager and the loading view is gone,
        // and only then closes the library and picks 401 in the pager.
        await(() -> ResourceManager.getInstance().getFreeComposeStyleManager().isExistInfoByResId(401));
        await(() -> activity.loadingView.getVisibility() == View.GONE);
        activity.freeTapView.dismissOnlineLibView();
        item(activity.freeTapView, 401).performClick();
        assertTrue(near(Color.rgb(230, 180, 40), view.render(300).getPixel(2, 2)));
        // Changing the background must leave every photo in its place.
        assertPhotosInPlaces(view.render(300), view);
    }

    /**
     * Each row is built fresh with getView(i, null, list) rather than taken from the screen; the
     * first cell found for resId is returned, or null.
     */
    static ResItemView cell(ListView list, int resId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            ResItemView found = findCell(row, resId);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first like find(), but without any visibility check; a ResItemView with no res info is
     * passed over, and its children are searched if it is a group.
     */
    static ResItemView findCell(View view, int resId) {
        if (view instanceof ResItemView && ((ResItemView) view).getResInfo() != null
                && ((ResItemView) view).getResInfo().resId == resId) return (ResItemView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ResItemView found = findCell(((ViewGroup) view).getChildAt(i), resId);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void filterToolOnTheSelectedPhotoChangesThatPhotoOnly() throws Exception {
        ComposePhotoesActivity2 activity = open();
        FreeComposeView view = activity.composeView;
        // Kept to check by identity that the filter leaves the other two bitmaps untouched.
        Bitmap first = view.getPhoto(0), third = view.getPhoto(2);
        // Selecting photo 1 shows the edit panel whose tools act on that photo.
        tapPhoto(view, 1);
        assertEquals(1, view.getSelectedIndex());
        assertEquals(View.VISIBLE, activity.editPanel.getVisibility());
        Bitmap before = view.getPhoto(1);

        activity.findViewById(R.id.compose_free_tools).findViewWithTag("filter").performClick();
        // The filter tool starts the editor for a result. The test builds the editor from that
        // same intent and later hands the result back with receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ProEditFilterActivity.class.getName(), request.getComponent().getClassName());
        final ProEditFilterActivity editor = Robolectric.buildActivity(ProEditFilterActivity.class, request).setup().get();
        // The editor's image area counts as ready once its first child is the GL surface view.
        await(() -> ((ViewGroup) editor.findViewById(R.id.ly_imgae_area)).getChildAt(0)
                instanceof com.calmedex.imagerender.ImageGLSurfaceView);
        ((ADFilterListView) editor.findViewById(R.id.tADFilterListView)).getItemView(4).performClick();
        // A short real sleep followed by a looper idle, so work started by the filter click can
        // finish before accept.
        SystemClock.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.proedit_action_accept).performClick();
        // The method reference serves as the Callable<Boolean> that await polls.
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Delivered with null data, so the checks below require the compose screen to obtain the
        // edited photo without anything in the result intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

        Bitmap after = view.getPhoto(1);
        // A new bitmap object whose centre pixel differs from the old one.
        assertTrue(after != before);
        int a = after.getPixel(after.getWidth() / 2, after.getHeight() / 2), b = before.getPixel(before.getWidth() / 2, before.getHeight() / 2);
        assertFalse("the filter changed the photo", a == b);
        assertSame(first, view.getPhoto(0));
        assertSame(third, view.getPhoto(2));

        // the edit bar's swap moves the selected photo to the next place
        activity.findViewById(R.id.imgSwape).performClick();
        // Photo 1's bitmap now sits at index 2, and the selection has moved with it.
        assertSame(after, view.getPhoto(2));
        assertEquals(2, view.getSelectedIndex());
    }

    @Test
    public void acceptSavesAJpegWithTheThreePhotosAndOpensTheShareScreen() throws Exception {
        ComposePhotoesActivity2 activity = open();
        Bitmap saved = saveAndShare(activity);
        // The saved image's width equals ResourceManager's output size.
        assertEquals(ResourceManager.getInstance().getOutputSize(), saved.getWidth());
        assertPhotosInPlaces(saved, activity.composeView);
    }

    @Test
    public void watermarkPickedIsInTheResultAndClosingKeepsIt() throws Exception {
        ComposePhotoesActivity2 activity = open();
        // Sampled 30 pixels from the right and 16 from the bottom of a 400-wide rendering made
        // before any watermark, for comparison with the saved result.
        int corner = activity.composeView.render(400).getPixel(400 - 30, 400 - 16);
        activity.findViewById(R.id.btn_compose_watermark).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.watermarkscrollview);
        // Waits until the list has three child views; child 1 is the one clicked.
        await(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick(); // mark_1.png, red
        await(() -> activity.composeView.getWatermark() != null);
        // Close hides the watermark picker, but the watermark stays set, as the saved image shows.
        activity.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, activity.waterMarkContainer.getVisibility());
        Bitmap saved = saveAndShare(activity);
        // Sampled at 37/40 of the width and 10 pixels above 39/40 of the height, in the lower
        // right; it must be red and unlike the unmarked corner.
        int marked = saved.getPixel(saved.getWidth() * 37 / 40, saved.getHeight() * 39 / 40 - 10);
        assertTrue(near(Color.rgb(220, 40, 40), marked));
        assertFalse(near(corner, marked));
    }
}
