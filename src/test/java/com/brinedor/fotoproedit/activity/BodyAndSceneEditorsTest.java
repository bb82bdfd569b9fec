/*
 * Robolectric tests with native graphics drive the scene, rotate, stretch and slim-body editors
 * through their own buttons, sliders and touch events, then check the pixels of what they produce.
 * An editor is started in one of two ways. The first carries the home screen's direct-save and
 * direct-share extras, so accept opens the share screen and the test decodes the file it was
 * handed. The second loads the photo into the EditSessionManager singleton and starts the editor
 * with a bare intent, so accept finishes it with RESULT_OK and the session's current bitmap holds
 * the result. waitFor runs the main looper between polls, so work posted back to the main thread
 * lands while a test waits.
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
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.brinedor.fotoproedit.activity.stretch.StretchImageView;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import unnamed.EditSessionManager;
import unnamed.RectFitter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyAndSceneEditorsTest {

    /**
     * Tries at most 500 rounds of idle, check and 20 ms sleep, so it gives up after about 10 s of
     * sleeping and throws an AssertionError that names what it was waiting for.
     */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Running the main looper's pending tasks before each check lets results posted to the
            // main thread arrive; without it the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: " + what);
    }

    public static File writePhoto(Bitmap photo) throws Exception {
        // createTempFile gives each call its own name in the app's cache directory, so photos
        // written by one test do not overwrite another's.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality argument, so the editor decodes exactly the
        // pixels the test set.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The photo that the share screen was opened with. */
    public static Bitmap sharedPhoto(final Activity activity) throws Exception {
        // The one-element array lets the anonymous Callable hand the intent it found back to this
        // method.
        final Intent[] started = new Intent[1];
        waitFor("the share screen", new Callable<Boolean>() {
            public Boolean call() {
                // Each call takes the next recorded started intent from the shadow, so polling
                // stops at the first activity started after the accept.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(NewPhotoShareActivity.class.getName(), started[0].getComponent().getClassName());
        // The share screen gets the result as a URI string extra; getPath turns the file URI into
        // a path that can be opened directly.
        Uri uri = Uri.parse(started[0].getStringExtra("PhotoShareActivity_ToShareImageUri"));
        FileInputStream in = new FileInputStream(uri.getPath());
        Bitmap shared = BitmapFactory.decodeStream(in);
        in.close();
        // decodeStream returns null for bytes it cannot decode, so this catches a share file that
        // is not an image.
        assertNotNull(shared);
        return shared;
    }

    /** Route 219/220 of the home screen: the picked photo, saved straight to the share screen. */
    private static Intent homeRoute(Class<?> screen, File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", Uri.fromFile(photo).toString());
        // Together these three extras make accept hand the result to the share screen, as every
        // test using this route then checks with sharedPhoto.
        intent.putExtra(ProEditStretchActicity.directShareExtra, true);
        return intent;
    }

    /**
     * Works for any ProEditStretchActicity subclass, including the slim-body editor, and returns
     * only once the progress dialog is gone and stretchImageView has a width, since later touch
     * coordinates depend on the view's size.
     */
    private static <T extends ProEditStretchActicity> T openBandEditor(Class<T> screen, File photo) throws Exception {
        final T activity = Robolectric.buildActivity(screen, homeRoute(screen, photo)).setup().get();
        waitFor("the photo", new Callable<Boolean>() {
            public Boolean call() {
                return !activity.progressDialog.isShowing() && activity.stretchImageView.getWidth() > 0;
            }
        });
        return activity;
    }

    /** Edit mode, slider, then the sculpt bar's save and the action bar's accept. */
    public static void stretchSaveAndAccept(Activity activity, int progress) {
        // The steps run in this order: edit mode, slider value, sculpt save, accept. In the tests
        // below, progress 90 grows the band by 40% and progress 100 by 50%.
        activity.findViewById(R.id.btn_start_area).performClick();
        ((SeekBar) activity.findViewById(R.id.color_slider)).setProgress(progress);
        activity.findViewById(R.id.save_up_view).performClick();
        activity.findViewById(R.id.proedit_action_accept).performClick();
    }

    @Test
    public void sceneAutoOnAFacelessPhotoThenTwoEffectsSharesTheBlend() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Red runs 60..123 across and green 70..117 down, with blue fixed at 100, giving a smooth
        // gradient with no features.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                photo.setPixel(x, y, Color.rgb(60 + x, 70 + y, 100));
            }
        }
        Intent intent = homeRoute(ProEditSceneActivity.class, writePhoto(photo));
        final ProEditSceneActivity activity = Robolectric.buildActivity(ProEditSceneActivity.class, intent).setup().get();
        // The effect buttons are found by a tag equal to a string resource id, not by a view id.
        final View auto = activity.scrollView.findViewWithTag(R.string.auto);
        // The editor counts as idle once no fragment is tagged "process".
        final Callable<Boolean> idle = new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("process") == null;
            }
        };
        // Auto must be selected on open and its processing finished before another effect is
        // tapped.
        waitFor("auto preselected", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return auto.isSelected() && idle.call();
            }
        });

        // Defog is applied and allowed to finish before hdr is picked, so both effects feed the
        // blend.
        activity.scrollView.findViewWithTag(R.string.defog).performClick();
        waitFor("defog", idle);
        View hdr = activity.scrollView.findViewWithTag(R.string.hdr);
        hdr.performClick();
        // Picking hdr must leave hdr selected and auto deselected.
        assertTrue(hdr.isSelected());
        assertFalse(auto.isSelected());
        ((SeekBar) activity.findViewById(R.id.scn_opacity_seekbar)).setProgress(60);
        activity.findViewById(R.id.proedit_action_accept).performClick();

        Bitmap shared = sharedPhoto(activity);
        assertEquals(64, shared.getWidth());
        long diff = 0;
        // Every fourth pixel is sampled, giving 16 columns by 12 rows = 192 samples, and the red
        // and green differences are summed for each.
        for (int x = 0; x < 64; x += 4) {
            for (int y = 0; y < 48; y += 4) {
                int a = shared.getPixel(x, y), b = photo.getPixel(x, y);
                diff += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b));
            }
        }
        // diff / 192 is the mean red-plus-green change per sample, and it must exceed 8 for the
        // result to count as edited.
        assertTrue("the shared photo is the original", diff / 192 > 8);
    }

    @Test
    public void rotateLeftThenFlipHorizontallyCommitsTheTurnedMirroredPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A blue 40×30 photo with its top-left 20×15 quarter red, so turns and mirrors can be told
        // apart by corner colours.
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 15; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        // Loading into the session and starting with a bare intent is the hub route, where accept
        // commits to the session instead of sharing.
        EditSessionManager.getInstance().loadImage(RuntimeEnvironment.getApplication(), Uri.fromFile(writePhoto(photo)));
        final ProEditRotateActivity activity = Robolectric.buildActivity(ProEditRotateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProEditRotateActivity.class)).setup().get();

        View bar = activity.findViewById(R.id.tRotateBottomBar1);
        // The bottom bar's buttons are found by the tags "left" and "flip-h" and clicked in that
        // order.
        bar.findViewWithTag("left").performClick();
        bar.findViewWithTag("flip-h").performClick();
        activity.findViewById(R.id.proedit_action_accept).performClick();
        waitFor("the commit", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = EditSessionManager.getInstance().getCurrentBitmap();
        // A quarter turn swaps the sides, so 40×30 becomes 30 wide and 40 tall.
        assertEquals(30, result.getWidth());
        assertEquals(40, result.getHeight());
        // turned left and mirrored, the top-left corner lands bottom right
        assertEquals(Color.RED, result.getPixel(25, 35));
        assertEquals(Color.BLUE, result.getPixel(3, 3));
        assertEquals(Color.BLUE, result.getPixel(25, 3));
    }

    @Test
    public void stretchFromRoute219SharesATallerPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // Opened by the home route, so the result comes back through the share screen.
        ProEditStretchActicity activity = openBandEditor(ProEditStretchActicity.class, writePhoto(photo));

        stretchSaveAndAccept(activity, 90);

        Bitmap shared = sharedPhoto(activity);
        assertEquals(200, shared.getWidth());
        // the band (30% of the height) grows by 40%
        assertEquals(336, shared.getHeight(), 2);
    }

    @Test
    public void stretchFromTheHubHorizontallyCommitsAWiderPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The hub route again: session first, then a bare intent, with the same readiness wait
        // that openBandEditor uses.
        EditSessionManager.getInstance().loadImage(RuntimeEnvironment.getApplication(), Uri.fromFile(writePhoto(photo)));
        final ProEditStretchActicity activity = Robolectric.buildActivity(ProEditStretchActicity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProEditStretchActicity.class)).setup().get();
        waitFor("the photo", new Callable<Boolean>() {
            public Boolean call() {
                return !activity.progressDialog.isShowing() && activity.stretchImageView.getWidth() > 0;
            }
        });

        // The "horizonal" tag on the common bar switches the band to run across the width before
        // editing starts.
        activity.findViewById(R.id.t_common_bar).findViewWithTag("horizonal").performClick();
        stretchSaveAndAccept(activity, 100);
        waitFor("the commit", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = EditSessionManager.getInstance().getCurrentBitmap();
        assertEquals(300, result.getHeight());
        // the band (30% of the width) grows by half
        assertEquals(230, result.getWidth(), 2);
    }

    /**
     * Sends one down, move and up gesture at a fixed x, timed 0, 10 and 20 ms after now, so the
     * view sees a single vertical drag from fromY to toY.
     */
    private static void drag(View view, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Counts every pixel in row y whose red is below 128, whether or not the pixels are next to
     * each other, which on this black-on-white photo is the body's width.
     */
    private static int darkRun(Bitmap bitmap, int y) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (Color.red(bitmap.getPixel(x, y)) < 128) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void slimBodyFromRoute220NarrowsTheBandBetweenTheMovedLines() throws Exception {
        // a dark body (the middle quarter) on white
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // Black columns 75..124 form a 50 px body centred in the 200 px width.
        for (int x = 75; x < 125; x++) {
            for (int y = 0; y < 300; y++) {
                photo.setPixel(x, y, Color.BLACK);
            }
        }
        ProEditSlimBodyActivity activity = openBandEditor(ProEditSlimBodyActivity.class, writePhoto(photo));

        // the lines start at 55% and 85% of the shown photo: move them to 25% and 75%
        StretchImageView view = activity.stretchImageView;
        // Touch points are worked out from shown, so they follow where the photo is drawn inside
        // the view rather than the raw view size.
        Rect shown = RectFitter.fit(new Rect(0, 0, view.getWidth(), view.getHeight()), new Rect(0, 0, 200, 300));
        float x = shown.centerX();
        // For a shown rectangle 300 px tall with top 0, the first line is picked up at y 165 and
        // dropped at 75, and the second goes from 255 to 225.
        drag(view, x, (int) (shown.top + shown.height() * 0.55), shown.top + shown.height() * 0.25f);
        drag(view, x, (int) (shown.top + shown.height() * 0.85), shown.top + shown.height() * 0.75f);

        // Progress 90 is the same slider value the stretch test uses.
        stretchSaveAndAccept(activity, 90);

        Bitmap shared = sharedPhoto(activity);
        // Slimming narrows the body without changing the photo's height.
        assertEquals(300, shared.getHeight());
        // Rows 20 and 280 lie outside the moved band (rows 75–225 of 300), so the body keeps its
        // 50 px, give or take 3.
        assertEquals(50, darkRun(shared, 20), 3);
        assertEquals(50, darkRun(shared, 280), 3);
        // at the band's middle the body is 40% narrower, and narrower still at 40% of the height
        assertEquals(30, darkRun(shared, 150), 3);
        // Row 120 is 40% of the 300 px height, and the body there must be under 40 px.
        assertTrue(darkRun(shared, 120) < 40);
    }
}
