/*
 * Robolectric tests open the filter, mosaic/draw, crop, adjust and campaign-filter editors on a
 * 64×48 gradient photo, work their controls and check the result. photo() rebuilds the same bitmap
 * on each call, so the original can be compared with what an editor returns. homeIntent writes
 * that photo to a fixed cache file and adds the direct-save and direct-share extras, and
 * acceptAndShare presses accept, waits for the share screen, checks that its file is a JPEG and
 * decodes it. The last test shows the other paths: a bare intent after a session commit makes
 * accept commit and finish, and dropping DIRECT_SHARE makes accept open the hub with a temporary
 * file. await runs the main looper between checks with a 15 s wall-clock deadline.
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
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brinedor.adClasses.ADProEditFilterActivity;
import com.brinedor.adClasses.adListView.ADFilterListView;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicFileManager;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicResInfo;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.EditSessionManager;

/** The filter, mosaic, crop and adjust editors, each started as the home screen starts it, on a photo the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
    /**
     * stroke scales photo coordinates by these, so they must match the size photo() draws.
     */
    static final int W = 64, H = 48;

    /** A colour gradient photo. */
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                b.setPixel(x, y, 0xFF000000 | (x * 4 << 16) | (y * 5 << 8) | 128);
        return b;
    }

    static String photoUri() throws Exception {
        // Every call overwrites the same photo.png with the same pixels.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(f);
        photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(f).toString();
    }

    /** The intent the home screen sends: direct save from a picked photo, share on accept. */
    static Intent homeIntent(Class<?> screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", photoUri());
        // These three extras make accept go to the share screen, as acceptAndShare expects.
        intent.putExtra("DIRECT_SHARE", true);
        return intent;
    }

    /**
     * The condition is checked before the looper is idled, so a condition that already holds
     * returns at once.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Fails with "timed out" once 15 s of wall-clock time has passed since the call.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns ARGB ints row by row with stride equal to the width, so pixel (x, y) is at y × width
     * + x.
     */
    static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /** Accepts and returns the photo the share screen was opened with. */
    static Bitmap acceptAndShare(final Activity activity) throws Exception {
        activity.findViewById(R.id.proedit_action_accept).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda stores the intent it finds in next[0] and tests it in
        // one step.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(NewPhotoShareActivity.class.getName(), next[0].getComponent().getClassName());
        File file = new File(Uri.parse(next[0].getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        byte[] head = new byte[2];
        FileInputStream in = new FileInputStream(file);
        in.read(head);
        in.close();
        // A JPEG file starts with the bytes 0xFF 0xD8, and masking with 0xff undoes the sign of
        // Java's bytes before comparing.
        assertTrue("a JPEG", (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8);
        return BitmapFactory.decodeFile(file.getPath());
    }

    static int meanDifference(Bitmap a, Bitmap b) {
        int[] pa = pixels(a), pb = pixels(b);
        long sum = 0;
        // Shifts 0, 8 and 16 pick blue, green and red, and alpha is skipped; the arrays are
        // indexed by a's length, so both bitmaps must be the same size.
        for (int i = 0; i < pa.length; i++)
            for (int s = 0; s <= 16; s += 8)
                sum += Math.abs(((pa[i] >> s) & 0xff) - ((pb[i] >> s) & 0xff));
        // Dividing by three values per pixel gives the mean change per channel, truncated, so a
        // uniform shift of 5 in every channel returns 5.
        return (int) (sum / (pa.length * 3L));
    }

    /**
     * Each call sends one event whose down time and event time are both now.
     */
    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Drags across the photo shown fitted in view, from photo pixel (x0,y) to (x1,y). */
    static void stroke(View view, int x0, int x1, int y) {
        // s is the largest scale that fits the photo inside the view without distortion; for a
        // 640×640 view, s = min(10, 13.33) = 10, left = 0 and top = (640 − 480) / 2 = 80.
        float s = Math.min((float) view.getWidth() / W, (float) view.getHeight() / H);
        float left = (view.getWidth() - W * s) / 2, top = (view.getHeight() - H * s) / 2;
        touch(view, MotionEvent.ACTION_DOWN, left + x0 * s, top + y * s);
        // A single move at the midpoint lies between the down and up points, all on row y.
        touch(view, MotionEvent.ACTION_MOVE, left + (x0 + x1) / 2f * s, top + y * s);
        touch(view, MotionEvent.ACTION_UP, left + x1 * s, top + y * s);
    }

    @Test
    public void filterPicksTwoFiltersAtHalfOpacityAndShares() throws Exception {
        final ProEditFilterActivity activity = Robolectric.buildActivity(ProEditFilterActivity.class,
                homeIntent(ProEditFilterActivity.class)).setup().get();
        // The editor is ready once its GL surface view has been created.
        await(() -> activity.glSurfaceView != null);
        ADFilterListView list = activity.filterListView;
        // More than four items are needed so that positions 1 and 4 exist.
        assertTrue(list.getItemCount() > 4);
        list.getItemView(1).performClick();
        list.getItemView(4).performClick();
        // Both filters are picked before the opacity is set to half.
        activity.opacitySeekBar.setProgress(50);
        Bitmap shared = acceptAndShare(activity);
        assertEquals(W, shared.getWidth());
        // The shared photo must keep its width and differ from the original by more than 4 per
        // channel on average.
        assertTrue("the filter changed the photo", meanDifference(shared, photo()) > 4);
    }

    @Test
    public void mosaicStrokeChangesOnlyThePixelsAlongItAndUndoRestores() throws Exception {
        Intent intent = homeIntent(ProEditMosaicActivity.class);
        // With this extra set to true, the editor opens with mosaic brushes rather than paint
        // brushes.
        intent.putExtra(ProEditMosaicActivity.mosaicModeExtra, true);
        final ProEditMosaicActivity activity = Robolectric.buildActivity(ProEditMosaicActivity.class, intent).setup().get();
        await(() -> activity.paintView.getResultBitmap() != null && activity.paintView.getWidth() > 0);
        // Mosaic_Maoboli is the brush selected on open, before any brush is tapped.
        assertEquals(TMosaicResInfo.MosaicMode.Mosaic_Maoboli, activity.paintView.getBrush().mPaintMode);
        LinearLayout brushes = (LinearLayout) activity.findViewById(R.id.mosaic_brush_container);
        // There is one brush view for each entry of mosaicArray, so child 1 is the second brush.
        assertEquals(TMosaicFileManager.getInstance().mosaicArray().size(), brushes.getChildCount());
        brushes.getChildAt(1).performClick();
        assertEquals(TMosaicResInfo.MosaicMode.Mosaic_Normal, activity.paintView.getBrush().mPaintMode);

        int[] before = pixels(activity.paintView.getResultBitmap());
        // The stroke runs along photo row 24 from x 8 to x 56.
        stroke(activity.paintView, 8, 56, 24);
        int[] after = pixels(activity.paintView.getResultBitmap());
        int changed = 0;
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                int i = y * W + x;
                // Everything more than 6 rows from row 24, or left of x 2 or right of x 62 (8 − 6
                // and 56 + 6), must be unchanged; pixels inside that area are only counted.
                if (Math.abs(y - 24) > 6 || x < 2 || x > 62) assertEquals("outside the stroke", before[i], after[i]);
                else if (before[i] != after[i]) changed++;
            }
        // More than 100 changed pixels shows the brush covered the stroke and not a single point.
        assertTrue("pixels along the stroke changed: " + changed, changed > 100);

        activity.findViewById(R.id.btn_undo).performClick();
        // Comparing the arrays as strings puts every pixel into the failure message.
        assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(pixels(activity.paintView.getResultBitmap())));
        stroke(activity.paintView, 8, 56, 10);
        // A second stroke at row 10 followed by reset must also bring back the original pixels.
        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(pixels(activity.paintView.getResultBitmap())));
    }

    @Test
    public void drawOffersPaintBrushesAndAStrokePaints() throws Exception {
        Intent intent = homeIntent(ProEditMosaicActivity.class);
        // With the extra set to false, the same activity offers paint brushes instead.
        intent.putExtra(ProEditMosaicActivity.mosaicModeExtra, false);
        final ProEditMosaicActivity activity = Robolectric.buildActivity(ProEditMosaicActivity.class, intent).setup().get();
        await(() -> activity.paintView.getResultBitmap() != null && activity.paintView.getWidth() > 0);
        LinearLayout brushes = (LinearLayout) activity.findViewById(R.id.mosaic_brush_container);
        // The paint list shows one view for each entry of getTotalInfoArray.
        assertEquals(TMosaicFileManager.getInstance().getTotalInfoArray().size(), brushes.getChildCount());
        assertEquals(TMosaicResInfo.MosaicMode.Paint_Normal, activity.paintView.getBrush().mPaintMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_more).getVisibility());
        stroke(activity.paintView, 8, 56, 24);
        // The pixel under the middle of the stroke must be exactly the opaque colour 0xFFFF3B30.
        assertEquals(0xFFFF3B30, activity.paintView.getResultBitmap().getPixel(32, 24));
        // Row 2 is 22 rows above the stroke, so it keeps the original photo's pixel.
        assertEquals(photo().getPixel(32, 2), activity.paintView.getResultBitmap().getPixel(32, 2));
    }

    @Test
    public void cropKeepsTheChosenRectangle() throws Exception {
        final ProEditCropActivity activity = Robolectric.buildActivity(ProEditCropActivity.class,
                homeIntent(ProEditCropActivity.class)).setup().get();
        await(() -> activity.cropView.bitmap != null && activity.cropView.getWidth() > 0);
        // viewCrop gives the crop rectangle in view coordinates, which the touches below use.
        android.graphics.RectF shown = activity.cropView.viewCrop();
        // drag the bottom-right corner to the middle of the photo
        touch(activity.cropView, MotionEvent.ACTION_DOWN, shown.right - 1, shown.bottom - 1);
        // Only down and up are sent, with no move, and the check below shows the corner ends where
        // the finger is lifted.
        touch(activity.cropView, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY());
        Rect crop = activity.getCropRect();
        // The middle of the 64×48 photo makes the crop (0, 0, 32, 24).
        assertEquals(new Rect(0, 0, W / 2, H / 2), crop);
        Bitmap shared = acceptAndShare(activity);
        assertEquals(W / 2, shared.getWidth());
        assertEquals(H / 2, shared.getHeight());
    }

    @Test
    public void adjustBrightnessRaisesTheMeanBrightness() throws Exception {
        final ProEditAdjustActivity activity = Robolectric.buildActivity(ProEditAdjustActivity.class,
                homeIntent(ProEditAdjustActivity.class)).setup().get();
        final android.widget.ImageView image = (android.widget.ImageView) activity.findViewById(R.id.img_display);
        await(() -> image.getDrawable() != null);
        ((SeekBar) activity.findViewById(R.id.brightness_seekbar)).setProgress(150);
        Bitmap shared = acceptAndShare(activity);
        // The original's mean is about (126 + 117.5 + 128) / 3 ≈ 123.8, so the shared photo must
        // average above about 153.8.
        assertTrue(mean(shared) > mean(photo()) + 30);
    }

    static double mean(Bitmap b) {
        long sum = 0;
        // Sums the red, green and blue bytes of each pixel and leaves out alpha.
        for (int c : pixels(b)) sum += ((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff);
        return sum / (3.0 * b.getWidth() * b.getHeight());
    }

    @Test
    public void adFilterListsTheCampaignFiltersAndSharesTheResult() throws Exception {
        // The campaign editor reads its photo from the session, so the test commits one and waits
        // until the session's process bitmap is ready.
        EditSessionManager.getInstance().commit(null, photo(), RuntimeEnvironment.getApplication());
        await(() -> EditSessionManager.getInstance().getProcessBitmap() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADProEditFilterActivity.class);
        // Two campaign entries, each with a name, an empty icon and the filter it switches to,
        // arrive as a JSON string extra.
        intent.putExtra("kadinfojsonstring", "{\"data\":{\"changeState\":\"1\",\"infos\":["
                + "{\"name\":\"Spring\",\"icon\":\"\",\"changefiltername\":\"Mono\"},"
                + "{\"name\":\"Summer\",\"icon\":\"\",\"changefiltername\":\"Warm\"}]}}");
        final ADProEditFilterActivity activity = Robolectric.buildActivity(ADProEditFilterActivity.class, intent).setup().get();
        final ADFilterListView list = (ADFilterListView) activity.findViewById(R.id.tADFilterListView);
        // The list holds one item for each entry in the JSON.
        assertEquals(2, list.getItemCount());
        // The first child of the image area must be an ImageGLSurfaceView before a filter is
        // tapped.
        await(() -> ((android.view.ViewGroup) activity.findViewById(R.id.ly_imgae_area)).getChildAt(0)
                instanceof com.calmedex.imagerender.ImageGLSurfaceView);
        list.getItemView(0).performClick();
        SystemClock.sleep(20);
        // idleFor advances the main looper clock by 50 ms and runs the tasks that come due, so
        // delayed work from the tap runs before accept.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Bitmap shared = acceptAndShare(activity);
        assertTrue("the campaign filter changed the photo", meanDifference(shared, photo()) > 4);
    }

    @Test
    public void fromTheHubAcceptCommitsToTheSessionAndDirectSaveOpensTheHub() throws Exception {
        EditSessionManager.getInstance().commit(null, photo(), RuntimeEnvironment.getApplication());
        await(() -> EditSessionManager.getInstance().getProcessBitmap() != null);
        final ProEditCropActivity crop = Robolectric.buildActivity(ProEditCropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProEditCropActivity.class)).setup().get();
        await(() -> crop.cropView.bitmap != null && crop.cropView.getWidth() > 0);
        // Setting the crop rectangle directly to (4, 4, 20, 12) skips touch handling; its width is
        // 20 − 4 = 16.
        crop.cropView.crop.set(4, 4, 20, 12);
        crop.findViewById(R.id.proedit_action_accept).performClick();
        await(() -> crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The committed session bitmap is 16 wide, matching the rectangle set above.
        assertEquals(16, EditSessionManager.getInstance().getCurrentBitmap().getWidth());

        Intent intent = homeIntent(ProEditAdjustActivity.class);
        // With the direct-save extras kept but DIRECT_SHARE removed, accept must start the hub
        // rather than the share screen.
        intent.removeExtra("DIRECT_SHARE");
        final ProEditAdjustActivity adjust = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup().get();
        final android.widget.ImageView image = (android.widget.ImageView) adjust.findViewById(R.id.img_display);
        await(() -> image.getDrawable() != null);
        adjust.findViewById(R.id.proedit_action_accept).performClick();
        // The started intent is read straight after the click, without waiting on the looper.
        Intent hub = shadowOf(adjust).getNextStartedActivity();
        assertEquals("com.brinedor.fotoproedit.activity.ProEditMainActivity", hub.getComponent().getClassName());
        assertTrue(hub.getBooleanExtra("ProEditTemp", false));
        // The hub is handed a FileName that already exists on disk, with ProEditTemp set to true.
        assertTrue(new File(hub.getStringExtra("FileName")).exists());
        assertTrue(adjust.isFinishing());
    }
}
