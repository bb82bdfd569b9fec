/*
 * Drives FotoMakeupAdvanceActivity with Robolectric, mostly opened as if a PNG were shared to the
 * app, and holds the static helpers that MakeupEditorRulesTest imports. share writes the skin
 * photo to the cache dir and opens the editor through launch, which releases the category manager
 * first; it also records the editor in current. settle pumps the looper, then waits until no
 * waiting overlay shows in current. After placeEyesByHand answers the no-face dialog, tests pick
 * parts, shapes and colours, drag seek bars or touch views. They compare fixed pixels of the shown
 * bitmap or the saved JPEG with SKIN and with earlier readings.
 */
package com.brinedor.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmedex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The makeup editor's jobs, started as a photo shared to the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupEditorTest {
    /**
     * SKIN is rgb(200,160,130) and fills the whole photo, so any other pixel value was painted by
     * the editor.
     */
    static final int SKIN = Color.rgb(200, 160, 130);

    /** A 400×400 skin-coloured photo shared to the editor; no face is found in it. */
    static FotoMakeupAdvanceActivity share(Intent extra) throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SKIN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the editor decodes exactly SKIN; the quality argument has no
            // effect for PNG.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(RuntimeEnvironment.getApplication(), FotoMakeupAdvanceActivity.class);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Extras from the caller are added last, so they can override the shared-photo defaults.
        if (extra != null) {
            intent.putExtras(extra);
        }
        // The assignment both returns the editor and makes it the one settle watches.
        return current = launch(intent);
    }

    /** A fresh catalogue, as after the last editor was destroyed (its onDestroy releases it). */
    static FotoMakeupAdvanceActivity launch(Intent intent) {
        // The manager is a process-wide singleton that outlives activities in the test JVM, so it
        // is released before each build to start from a fresh catalogue.
        unnamed.MakeUpCategoryManager.getInstance().release();
        return Robolectric.buildActivity(FotoMakeupAdvanceActivity.class, intent).setup().get();
    }

    /**
     * idle() runs only tasks that are already due and does not move the clock forward. 300 rounds
     * with 20 ms sleeps give at least 6 s of wall time before the AssertionError.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The editor being driven; settle waits for its work (the waiting overlays) to end. */
    static FotoMakeupAdvanceActivity current;

    /**
     * Depth-first search for a view with id waittingcontainer that isShown, that is, visible with
     * all its ancestors visible and attached.
     */
    static boolean busy(View v) {
        if (v.getId() == R.id.waittingcontainer && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (busy(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /**
     * Ten rounds of a 30 ms sleep and a 400 ms looper advance, 4 s of looper time, come before the
     * overlay check. A check made right after a click could pass before any overlay appears.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        }
        waitFor(() -> current == null || !busy(current.getWindow().getDecorView()));
    }

    /**
     * Returns the live bitmap; callers copy it when they need it to survive a later edit.
     */
    static Bitmap shown(FotoMakeupAdvanceActivity a) {
        ImageView v = (ImageView) a.findViewById(R.id.imageview_touch);
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** No face: the eyes are placed by hand (at a third and two thirds across, 40 % down). */
    static void placeEyesByHand(final FotoMakeupAdvanceActivity a) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog noFace = ShadowDialog.getLatestDialog();
        // downloadButton on the no-face dialog leads to placing the eyes by hand; idle() runs the
        // resulting posted work before btnsave confirms the placement.
        noFace.findViewById(R.id.downloadButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btnsave).performClick();
        settle();
    }

    /**
     * Reads one ARGB pixel; it throws if (x, y) is outside the bitmap.
     */
    static int px(Bitmap b, int x, int y) {
        return b.getPixel(x, y);
    }

    @Test
    public void manualFaceThenLookThenLipColourOnLipsOnly() throws Exception {
        FotoMakeupAdvanceActivity a = share(null);
        placeEyesByHand(a);
        // the random one-key look is on the face: the lips (about (200, 306)) are no longer skin
        Bitmap look = shown(a).copy(Bitmap.Config.ARGB_8888, false);
        assertNotEquals(SKIN, px(look, 200, 306));
        // (20, 20) is a corner, well away from the face, that must stay SKIN.
        assertEquals(SKIN, px(look, 20, 20));

        a.findViewById(R.id.lip).performClick();
        settle();
        ViewGroup row = (ViewGroup) a.findViewById(R.id.element_shape_linearout);
        // More than two children means there are at least two to try after child 0, which the loop
        // skips.
        assertTrue(row.getChildCount() > 2);
        int before = px(look, 200, 306);
        boolean changed = false;
        // Tries the row's children from index 1 and stops at the first one that changes the lip
        // pixel.
        for (int i = 1; i < row.getChildCount() && !changed; i++) {
            row.getChildAt(i).performClick();
            settle();
            changed = px(shown(a), 200, 306) != before;
        }
        assertTrue("the lip colour did not change the lips", changed);
        Bitmap after = shown(a);
        // outside the lip region nothing moved: cheeks, brows, forehead
        for (int[] p : new int[][]{{20, 20}, {200, 100}, {120, 240}, {280, 240}, {133, 107}, {200, 360}}) {
            assertEquals("pixel " + p[0] + "," + p[1], px(look, p[0], p[1]), px(after, p[0], p[1]));
        }
    }

    /** Picks the first shape of a part, then each of two colours; returns the part's pixel per colour. */
    static int[] partWithTwoColours(FotoMakeupAdvanceActivity a, int part, int x, int y) throws Exception {
        a.findViewById(part).performClick();
        settle();
        ((ViewGroup) a.findViewById(R.id.element_shape_linearout)).getChildAt(1).performClick();
        settle();
        ViewGroup colours = (ViewGroup) a.findViewById(R.id.view_color_linearout);
        int[] seen = new int[2];
        for (int i = 0; i < 2; i++) {
            colours.getChildAt(i).performClick();
            settle();
            seen[i] = px(shown(a), x, y);
        }
        return seen;
    }

    static void touch(View v, int action) {
        // A single-pointer event at (10, 10) in the view's coordinates, with down and event times
        // of 0.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void browAndBlushColoursStrengthCompareAndHold() throws Exception {
        FotoMakeupAdvanceActivity a = share(null);
        placeEyesByHand(a);
        int[] brow = partWithTwoColours(a, R.id.eyebrow, 133, 107);
        assertNotEquals(SKIN, brow[0]);
        assertNotEquals(brow[0], brow[1]);
        int[] blush = partWithTwoColours(a, R.id.blusher, 120, 240);
        assertNotEquals(SKIN, blush[0]);
        assertNotEquals(blush[0], blush[1]);
        // The blush is picked after the brow, and the brow pixel must still hold the second brow
        // colour.
        assertEquals("blush left the brows alone", brow[1], px(shown(a), 133, 107));

        // a weaker blush: the cheek comes closer to the skin
        android.widget.SeekBar bar = (android.widget.SeekBar) a.findViewById(R.id.seekbar_caizhuang);
        // As with any seek bar in these tests, setProgress does not end a drag, so
        // onStopTrackingTouch is called by hand.
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
        Bitmap edit = shown(a);
        int weak = px(edit, 120, 240);
        // Only red and blue distances from SKIN are compared; the weaker blush must come closer on
        // their sum.
        assertTrue(Math.abs(Color.red(weak) - Color.red(SKIN)) + Math.abs(Color.blue(weak) - Color.blue(SKIN))
                < Math.abs(Color.red(blush[1]) - Color.red(SKIN)) + Math.abs(Color.blue(blush[1]) - Color.blue(SKIN)));

        View compare = a.findViewById(R.id.btncompare);
        // Holding btncompare shows the original at once, with no settle, and releasing brings back
        // the edit.
        touch(compare, android.view.MotionEvent.ACTION_DOWN);
        assertEquals(SKIN, px(shown(a), 133, 107));
        touch(compare, android.view.MotionEvent.ACTION_UP);
        assertEquals(brow[1], px(shown(a), 133, 107));

        View image = a.findViewById(R.id.ly_imgae_area);
        // Holding the image area also shows the original; settle runs between the press and the
        // check. After release, the weak-blush pixel must return without any settle.
        touch(image, android.view.MotionEvent.ACTION_DOWN);
        settle();
        assertEquals("holding shows the original", SKIN, px(shown(a), 120, 240));
        touch(image, android.view.MotionEvent.ACTION_UP);
        assertEquals(weak, px(shown(a), 120, 240));
    }

    static void touchAt(View v, int action, float x, float y) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Fine-tune, lips, a drag of the lips (bitmap y 306) 30 px down; returns the fine-tune view. */
    static View dragLipsInFineTune(FotoMakeupAdvanceActivity a) throws Exception {
        // btnpart opens the fine-tune fragment in content_frame, and btnlips selects the lips in
        // it.
        a.findViewById(R.id.btnpart).performClick();
        settle();
        View tune = a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        tune.findViewById(R.id.btnlips).performClick();
        ImageView image = (ImageView) tune.findViewById(R.id.imageview_touch);
        // Bitmap points are mapped through the image matrix into view space, then shifted by the
        // image's window position minus the container's window position. For example, with an
        // identity matrix and the image at the container's origin, the press lands at (200, 306).
        float[] from = {200, 306}, to = {200, 336};
        image.getImageMatrix().mapPoints(from);
        image.getImageMatrix().mapPoints(to);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        int[] c = new int[2];
        View container = tune.findViewById(R.id.imagecontainer);
        container.getLocationInWindow(c);
        // Only DOWN and UP are sent, with no MOVE in between; the lips move from where the press
        // lands to where it lifts.
        touchAt(container, android.view.MotionEvent.ACTION_DOWN, from[0] + at[0] - c[0], from[1] + at[1] - c[1]);
        touchAt(container, android.view.MotionEvent.ACTION_UP, to[0] + at[0] - c[0], to[1] + at[1] - c[1]);
        settle();
        return tune;
    }

    @Test
    public void fineTuneDragLipsUndoRedoSave() throws Exception {
        FotoMakeupAdvanceActivity a = share(null);
        placeEyesByHand(a);
        // Before the drag, (200, 340) is skin; the lips moved 30 px down must cover it.
        assertEquals(SKIN, px(shown(a), 200, 340));

        View tune = dragLipsInFineTune(a);
        ImageView image = (ImageView) tune.findViewById(R.id.imageview_touch);
        Bitmap moved = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int lip = px(moved, 200, 340);
        assertNotEquals("the lips moved down", SKIN, lip);
        View undo = tune.findViewById(R.id.btnundo), redo = tune.findViewById(R.id.btnredo);
        // undo must be enabled after the drag and redo after an undo; each step is followed by
        // settle before the pixel is read.
        assertTrue(undo.isEnabled());

        undo.performClick();
        settle();
        assertEquals(SKIN, px(((BitmapDrawable) image.getDrawable()).getBitmap(), 200, 340));
        assertTrue(redo.isEnabled());
        redo.performClick();
        settle();
        assertEquals(lip, px(((BitmapDrawable) image.getDrawable()).getBitmap(), 200, 340));

        // Saving in fine-tune hands the moved lips back to the editor's own image view.
        tune.findViewById(R.id.btnsave).performClick();
        settle();
        assertEquals("the editor shows the fine-tuned bitmap", lip, px(shown(a), 200, 340));
    }

    /** How far the lips are from the forehead's skin in the saved photo. */
    static int lipsFromSkin(Bitmap saved) {
        // Compares the lips with the photo's own corner rather than with SKIN, so a colour shift
        // from compression that hits both pixels alike cancels out. For example, lips
        // (220,120,120) against skin (200,160,130) give 20 + 40 + 10 = 70.
        int l = saved.getPixel(200, 306), s = saved.getPixel(20, 20);
        return Math.abs(Color.red(l) - Color.red(s)) + Math.abs(Color.green(l) - Color.green(s)) + Math.abs(Color.blue(l) - Color.blue(s));
    }

    @Test
    public void saveFromCameraToGalleryThenShare() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SKIN);
        // A camera start: the photo goes in through setCameraBitmap, and the extras
        // sorce_from_where 1 and fromCamera mark the source.
        unnamed.BeautyEngine.getInstance().setCameraBitmap(photo);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FotoMakeupAdvanceActivity.class);
        start.putExtra("sorce_from_where", 1);
        start.putExtra("fromCamera", true);
        final FotoMakeupAdvanceActivity a = current = launch(start);
        placeEyesByHand(a);
        a.findViewById(R.id.btnnext).performClick();
        final Intent[] share = new Intent[1];
        // A one-element array holds the intent, because a lambda cannot assign a local variable.
        waitFor(() -> (share[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(com.calmedex.activity.NewPhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        assertTrue(share[0].getBooleanExtra("fromCamera", false));
        File saved = new File(Uri.parse(share[0].getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        // The saved file must sit directly in FileSaver's save folder; canonical paths make the
        // comparison ignore links and relative parts.
        assertEquals(new File(unnamed.FileSaver.getSavePath()).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        // A width of 400 shows the photo was saved at full size.
        assertEquals(400, jpeg.getWidth());
        assertTrue("the saved photo has the makeup", lipsFromSkin(jpeg) > 30);
    }

    @Test
    public void aCallerAskingForTheUriGetsTheSavedPhoto() throws Exception {
        // With needReturnUriKey set, saving finishes with RESULT_OK and returnImageUriKey naming a
        // file that exists.
        final FotoMakeupAdvanceActivity a = share(new Intent().putExtra(FotoMakeupAdvanceActivity.needReturnUriKey, "1"));
        placeEyesByHand(a);
        a.findViewById(R.id.btnnext).performClick();
        waitFor(a::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        String uri = shadowOf(a).getResultIntent().getStringExtra(FotoMakeupAdvanceActivity.returnImageUriKey);
        assertTrue(new File(Uri.parse(uri).getPath()).isFile());
    }

    @Test
    public void saveToTheCallersUriWithResult1244() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        Intent extra = new Intent();
        // With activitycamera_threeuri set, the editor writes to that file and finishes with code
        // 1244 and save_three_success true.
        extra.putExtra("activitycamera_threeuri", Uri.fromFile(out).toString());
        final FotoMakeupAdvanceActivity a = share(extra);
        placeEyesByHand(a);
        a.findViewById(R.id.btnnext).performClick();
        waitFor(a::isFinishing);
        assertEquals(1244, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("save_three_success", false));
        Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(out.getPath());
        assertEquals(400, jpeg.getHeight());
        assertTrue("the saved photo has the makeup", lipsFromSkin(jpeg) > 30);
    }
}
