/*
 * Checks the rules of the camera and beauty screens. It covers how the camera's mode strip steps
 * and where the shutter sends a makeup capture, and how the beauty screen's compare, share and
 * back buttons behave on a photo taken from the engine. It also checks that the beauty and
 * art-style screens close when there is no readable photo, and how the art-style camera passes on
 * its style id and an album pick. The waiting, intent-following and bitmap helpers come from
 * CameraBeautyJobsTest.
 */
package com.brinedor.beautyui;

import static com.brinedor.beautyui.CameraBeautyJobsTest.idleBeauty;
import static com.brinedor.beautyui.CameraBeautyJobsTest.next;
import static com.brinedor.beautyui.CameraBeautyJobsTest.sharedFile;
import static com.brinedor.beautyui.CameraBeautyJobsTest.shown;
import static com.brinedor.beautyui.CameraBeautyJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.beautyui.secnewui.filter.CameraTabGroup;
import com.brinedor.prismalib.camera.PrismaCameraNoGpuActivity;
import com.brinedor.prismalib.camera.PrismaHandleActivity;
import com.calmedex.activity.R;
import com.calmedex.view.CamModeSelectedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.BeautyEngine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraBeautyRulesTest {
    private Activity home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void modeStripStepsAndStopsAtItsEndsAndTheCameraFollowsIt() {
        ActivityCameraNew.launch(home, 1111);
        ActivityCameraNew camera = next(home, ActivityCameraNew.class);
        CamModeSelectedView modes = (CamModeSelectedView) camera.findViewById(R.id.camera_modes);
        View filters = camera.findViewById(R.id.camera_filters);
        // Filters are hidden in the starting mode and must show only while the Filter tab is
        // selected.
        assertEquals(View.GONE, filters.getVisibility());
        final ArrayList<CameraTabGroup> seen = new ArrayList<>();
        // The camera's own listener is read from its private field and wrapped, so every selection
        // is recorded and still reaches the camera.
        final CamModeSelectedView.ModeListener cameraListener = listenerOf(modes);
        modes.setListener(new CamModeSelectedView.ModeListener() {
            @Override
            public void onTabSelected(CameraTabGroup t) {
                seen.add(t);
                cameraListener.onTabSelected(t);
            }
        });
        // Right goes to Filter, and right again stays on Filter at the end yet still reports it.
        // Left three times then gives Beauty, Makeup and Makeup again at the other end, so the
        // strip runs Makeup, Beauty, Filter and starts on Beauty.
        modes.scrollToRight();
        modes.scrollToRight();
        assertEquals(View.VISIBLE, filters.getVisibility());
        modes.scrollToLeft();
        modes.scrollToLeft();
        modes.scrollToLeft();
        assertEquals(java.util.Arrays.asList(CameraTabGroup.Filter, CameraTabGroup.Filter,
                CameraTabGroup.Beauty, CameraTabGroup.Makeup, CameraTabGroup.Makeup), seen);
        assertEquals(View.GONE, filters.getVisibility());
        // makeup mode: the capture goes to the makeup editor
        camera.findViewById(R.id.camera_shutter).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals("com.brinedor.makeup.FotoMakeupAdvanceActivity", intent.getComponent().getClassName());
        // sorce_from_where must be 1, the same value the cross-dress editors receive from the
        // camera.
        assertEquals(1, intent.getIntExtra("sorce_from_where", 0));
    }

    private static CamModeSelectedView.ModeListener listenerOf(CamModeSelectedView view) {
        try {
            // Reads the private mListener field by reflection; if that field is renamed, this
            // helper fails with an AssertionError.
            java.lang.reflect.Field f = CamModeSelectedView.class.getDeclaredField("mListener");
            f.setAccessible(true);
            return (CamModeSelectedView.ModeListener) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static MotionEvent touch(int action) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at (10, 10), with down time equal to event time and no meta keys.
        return MotionEvent.obtain(t, t, action, 10, 10, 0);
    }

    @Test
    public void beautyFromTheMakeupEditorComparesSharesAndGoesBack() throws Exception {
        Bitmap made = Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 100; y++) {
                // Vertical stripes 10 px wide alternate between red and a skin tone, giving the
                // soften and tone steps both edges and colours to act on.
                made.setPixel(x, y, (x / 10) % 2 == 0 ? Color.rgb(200, 60, 60) : Color.rgb(240, 200, 170));
            }
        }
        // The photo is the engine's result bitmap, set before launch. The URI names no file, yet
        // the screen opens, unlike beautyWithoutAPhotoCloses where only a missing file is passed.
        BeautyEngine.getInstance().setResultBitmap(made, null, false, null);
        Intent intent = new Intent(home, MNewFotoBeautyActivity.class);
        intent.putExtra(MNewFotoBeautyActivity.imageUriKey, "file:///none.jpg");
        intent.putExtra(MNewFotoBeautyActivity.whereFromKey, "library");
        intent.putExtra(MNewFotoBeautyActivity.sourceKey, 1);
        final MNewFotoBeautyActivity beauty = Robolectric.buildActivity(MNewFotoBeautyActivity.class, intent).setup().get();
        waitFor(() -> idleBeauty(beauty));
        Bitmap edited = shown(beauty);
        assertEquals(120, edited.getWidth());
        assertFalse("the default soften and tone change the photo", edited.sameAs(made));

        // compare: the photo before beauty while pressed, the result again 300 ms after release
        View compare = beauty.findViewById(R.id.btncompare);
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertTrue(shown(beauty).sameAs(made));
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(shown(beauty).sameAs(made));
        // idleFor advances the main looper's clock, so the delayed restore runs without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shown(beauty).sameAs(edited));

        beauty.findViewById(R.id.beauty_btn_share).performClick();
        // Sharing saves the result at the photo's 120 px width and starts the share screen.
        Bitmap saved = BitmapFactory.decodeFile(sharedFile(shadowOf(beauty).getNextStartedActivity()).getPath());
        assertEquals(120, saved.getWidth());

        beauty.findViewById(R.id.beauty_btn_back).performClick();
        assertTrue(beauty.isFinishing());
    }

    @Test
    public void beautyWithoutAPhotoCloses() {
        Intent intent = new Intent(home, MNewFotoBeautyActivity.class);
        intent.putExtra(MNewFotoBeautyActivity.imageUriKey, Uri.fromFile(new File("/no/such.jpg")).toString());
        // A missing file must make the screen finish during setup.
        assertTrue(Robolectric.buildActivity(MNewFotoBeautyActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void artStyleCameraCaptureOrAlbumPickCarryTheStyleIdToTheStyleScreen() {
        // The style id is given as the string "1" and must reach the style screen as the int extra
        // 1.
        PrismaCameraNoGpuActivity.launchWithSource(home, 3012, "1");
        PrismaCameraNoGpuActivity camera = next(home, PrismaCameraNoGpuActivity.class);
        camera.findViewById(R.id.camera_shutter).performClick();
        Intent taken = shadowOf(camera).getNextStartedActivity();
        assertTrue(taken.getBooleanExtra(PrismaHandleActivity.fromCameraExtra, false));
        assertEquals(1, taken.getIntExtra(PrismaHandleActivity.sourceIdExtra, -1));
        PrismaHandleActivity art = Robolectric.buildActivity(PrismaHandleActivity.class, taken).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) art.findViewById(R.id.prisma_image)).getDrawable()).getBitmap();
        // style 1 (mosaic) is already on: 12 px tiles are flat
        assertEquals(shown.getPixel(0, 200), shown.getPixel(11, 200));

        // The album button sends ACTION_PICK. receiveResult feeds back a picked content URI as if
        // the gallery had returned it, and the camera must forward that URI as a string with
        // source type 1.
        camera.findViewById(R.id.prisma_pick).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent picked = shadowOf(camera).getNextStartedActivity();
        assertEquals(1, picked.getIntExtra(PrismaHandleActivity.sourceTypeExtra, 0));
        assertEquals("content://media/1", picked.getStringExtra(PrismaHandleActivity.imageUriExtra));
    }

    @Test
    public void artStyleWithoutDirectShareReturnsTheSavedUriAndAnUnreadablePhotoCloses() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 90, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(home, PrismaHandleActivity.class);
        // Only the image URI is set, so direct share is off, and accepting must finish with
        // RESULT_OK and a URI whose file exists.
        intent.putExtra(PrismaHandleActivity.imageUriExtra, Uri.fromFile(file).toString());
        PrismaHandleActivity art = Robolectric.buildActivity(PrismaHandleActivity.class, intent).setup().get();
        art.findViewById(R.id.beauty_btn_accept).performClick();
        assertTrue(art.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(art).getResultCode());
        assertTrue(new File(shadowOf(art).getResultIntent().getData().getPath()).exists());

        // The same intent is reused with a URI to a file that was never written, and the style
        // screen must then finish during setup.
        intent.putExtra(PrismaHandleActivity.imageUriExtra, Uri.fromFile(new File(file.getParent(), "gone.png")).toString());
        assertTrue(Robolectric.buildActivity(PrismaHandleActivity.class, intent).setup().get().isFinishing());
    }
}
