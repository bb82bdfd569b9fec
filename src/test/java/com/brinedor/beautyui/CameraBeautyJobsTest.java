/*
 * Drives each camera, beauty and art-style flow from a plain host activity. Each screen is
 * started, the next started intent is taken from its shadow and rebuilt as the following screen,
 * and the bitmaps shown or saved are compared with the input. The static helpers here, for
 * waiting, following an intent, copying the shown bitmap and measuring colour distance, are also
 * used by CameraBeautyRulesTest.
 */
package com.brinedor.beautyui;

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
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.common.FotoCameraActivity;
import com.brinedor.makeup.Dizzy.CrazyCrossDressDizzyActivity;
import com.brinedor.makeup.FotoMakeupAdvanceActivity;
import com.brinedor.makeup.MakeUpCrazyCrossDress.MCrazyCrossBeautyActivity;
import com.brinedor.prismalib.camera.PrismaHandleActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import unnamed.BeautyEngine;
import unnamed.PreferenceHelper;

/** The camera, beauty and art-style jobs, each started as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraBeautyJobsTest {
    /**
     * A fresh, empty activity is built before every test; it acts as the caller that starts the
     * first screen, and its started intents are read back.
     */
    private Activity home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idles the main looper before each check so posted work can run, and sleeps 20 ms between
     * checks for background threads. After 300 tries, roughly 6 seconds, it fails with "timed
     * out".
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

    /**
     * Takes the next intent that from's shadow recorded as started and asserts its target class.
     * It then builds that activity from the same intent so every extra reaches it, and throws a
     * NullPointerException if nothing was started.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The home screen's openBeautyCamera(isCake) with realtime on and the GPU probe passing. */
    private void openBeautyCamera(boolean isCake) {
        // The realtime preference must read true by default. A BeautyCameraGLSurfaceView is built,
        // as the home screen does before choosing the camera, and 1111 is the request code either
        // launch uses.
        assertTrue(PreferenceHelper.getBoolean(PreferenceHelper.KEY_REALTIME, home, true));
        new BeautyCameraGLSurfaceView(home);
        if (isCake) {
            ActivityCameraNew.launchMakeup(home, true, 1111);
        } else {
            ActivityCameraNew.launch(home, 1111);
        }
    }

    static Bitmap shown(Activity a) {
        ImageView v = (ImageView) a.findViewById(R.id.imageview_touch);
        // Returns a copy so later changes to the displayed bitmap cannot alter a bitmap already
        // kept for comparison. The cast fails if the view shows anything other than a
        // BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    static boolean idleBeauty(Activity a) {
        return a.findViewById(R.id.waittingcontainer).getVisibility() == View.GONE;
    }

    static File sharedFile(Intent share) {
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        return new File(Uri.parse(share.getStringExtra(NewPhotoShareActivity.EXTRA_IMAGE_URI)).getPath());
    }

    @Test
    public void beautyCameraCaptureSoftenSkinToneThenAcceptShares() throws Exception {
        openBeautyCamera(false);
        ActivityCameraNew camera = next(home, ActivityCameraNew.class);
        camera.findViewById(R.id.camera_shutter).performClick();
        assertTrue(camera.isFinishing());
        final MNewFotoBeautyActivity beauty = next(camera, MNewFotoBeautyActivity.class);
        waitFor(() -> idleBeauty(beauty) && beauty.findViewById(R.id.imageview_touch) != null);
        Bitmap photo = BeautyEngine.getInstance().getCameraBitmap();
        Bitmap start = shown(beauty);
        assertEquals(photo.getWidth(), start.getWidth());

        ViewGroup levels = (ViewGroup) beauty.findViewById(R.id.phaseseekbar);
        // The level strip must hold six buttons. Each click starts processing, so every click is
        // followed by a wait until the screen is idle again.
        assertEquals(6, levels.getChildCount());
        levels.getChildAt(1).performClick();
        waitFor(() -> idleBeauty(beauty));
        Bitmap light = shown(beauty);
        levels.getChildAt(5).performClick();
        waitFor(() -> idleBeauty(beauty));
        Bitmap strong = shown(beauty);
        assertFalse("level 5 softens more than level 1", light.sameAs(strong));
        // the disc's edge (skin against sky) is blurred further at the stronger level
        assertTrue(edgeChange(strong, photo) > edgeChange(light, photo));

        SeekBar skin = (SeekBar) beauty.findViewById(R.id.seekbar_skincolor);
        skin.setProgress(skin.getMax());
        // Changing progress in code does not fire onStopTrackingTouch, so the registered listener
        // is called directly, as a released drag would call it.
        shadowOf(skin).getOnSeekBarChangeListener().onStopTrackingTouch(skin);
        waitFor(() -> idleBeauty(beauty));
        Bitmap warm = shown(beauty);
        // At the probe pixel (240, 320), the warmer tone must show as more red or less blue than
        // the result of softening alone.
        assertTrue("the skin bar warms the tone", Color.red(warm.getPixel(240, 320)) > Color.red(strong.getPixel(240, 320))
                || Color.blue(warm.getPixel(240, 320)) < Color.blue(strong.getPixel(240, 320)));

        beauty.findViewById(R.id.beauty_btn_accept).performClick();
        final Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(beauty).getNextStartedActivity()) != null);
        Bitmap saved = BitmapFactory.decodeFile(sharedFile(share[0]).getPath());
        assertEquals(photo.getWidth(), saved.getWidth());
        // The saved file must match the screen closely but not exactly: the summed RGB distance at
        // the probe pixel must be under 12.
        assertTrue(dist(saved.getPixel(240, 320), warm.getPixel(240, 320)) < 12);
    }

    /** How far the row across the disc's right edge is from the photo. */
    static int edgeChange(Bitmap b, Bitmap photo) {
        // Samples 40 pixels, x from 340 to 379 on row 320, so the sum ranges from 0 to 40 × 765 =
        // 30600; a larger sum means the row has moved further from the photo.
        int sum = 0;
        for (int x = 340; x < 380; x++) {
            sum += dist(b.getPixel(x, 320), photo.getPixel(x, 320));
        }
        return sum;
    }

    /**
     * Sum of the absolute red, green and blue differences, from 0 to 765, with alpha ignored; for
     * example rgb(10,20,30) against rgb(13,18,30) gives 3 + 2 + 0 = 5.
     */
    static int dist(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void makeupCameraCaptureOpensTheMakeupEditorOnThePhoto() throws Exception {
        openBeautyCamera(true);
        ActivityCameraNew camera = next(home, ActivityCameraNew.class);
        camera.findViewById(R.id.camera_shutter).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(ActivityCameraNew.fromCameraKey, false));
        final FotoMakeupAdvanceActivity makeup = Robolectric.buildActivity(FotoMakeupAdvanceActivity.class, intent).setup().get();
        waitFor(() -> ((ImageView) makeup.findViewById(R.id.imageview_touch)).getDrawable() instanceof BitmapDrawable);
        assertFalse(makeup.isFinishing());
        Bitmap shown = shown(makeup);
        // The shown photo's width and height must equal the preview's height and width, that is,
        // the preview size constants swapped.
        assertEquals(CameraGLSurfaceView.PREVIEW_HEIGHT, shown.getWidth());
        assertEquals(CameraGLSurfaceView.PREVIEW_WIDTH, shown.getHeight());
    }

    /** As the looks gallery starts the camera for a downloaded look. */
    private Intent crossDressCapture(boolean dizzy) {
        // A crazy capture in the take-photo state for look "look_a" in group "7", where the dizzy
        // flag chooses the editor. The method returns the intent the camera starts after the
        // shutter.
        Intent intent = new Intent(home, ActivityCameraNew.class);
        intent.putExtra("isCrazy", true);
        intent.putExtra(ActivityCameraNew.KEY_CAPTURE_STATE, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        intent.putExtra("CrazyCrossName", "look_a");
        intent.putExtra("CrazyCrossGroupName", "7");
        intent.putExtra("isDizzy", dizzy);
        home.startActivityForResult(intent, 1111);
        ActivityCameraNew camera = next(home, ActivityCameraNew.class);
        camera.findViewById(R.id.camera_shutter).performClick();
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void crossDressCameraOpensTheLookEditorWithTheLooksNames() throws Exception {
        // Both dizzy values go through the same capture. Each builds its editor from the intent,
        // and after each one the shared BeautyEngine source must have the preview height as its
        // width.
        for (boolean dizzy : new boolean[]{false, true}) {
            Intent editor = crossDressCapture(dizzy);
            assertEquals(dizzy ? "com.brinedor.makeup.Dizzy.CrazyCrossDressDizzyActivity"
                    : "com.brinedor.makeup.MakeUpCrazyCrossDress.MCrazyCrossBeautyActivity", editor.getComponent().getClassName());
            assertEquals("look_a", editor.getStringExtra("selectCrazyCrossName"));
            assertEquals("7", editor.getStringExtra("selectCrazyCrossGroupName"));
            assertEquals(1, editor.getIntExtra("sorce_from_where", 0));
            assertTrue(editor.getBooleanExtra(ActivityCameraNew.FROM_CAMERA_KEY, false));
            Activity screen = dizzy ? Robolectric.buildActivity(CrazyCrossDressDizzyActivity.class, editor).setup().get()
                    : Robolectric.buildActivity(MCrazyCrossBeautyActivity.class, editor).setup().get();
            assertFalse(screen.isFinishing());
            assertEquals(CameraGLSurfaceView.PREVIEW_HEIGHT, BeautyEngine.getInstance().getSourceBitmap().getWidth());
        }
    }

    @Test
    public void quickCaptureWritesCaptureJpgAndReturnsItsUri() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at index 0 with ShadowCamera so the activity finds a
        // camera to open.
        ShadowCamera.addCameraInfo(0, back);
        FotoCameraActivity camera = Robolectric.buildActivity(FotoCameraActivity.class).setup().get();
        ViewGroup content = (ViewGroup) camera.findViewById(android.R.id.content);
        // The preview SurfaceView is the last child of the content view. Each callback on its fake
        // holder is given surfaceCreated by hand so the activity treats the preview as ready
        // before the shutter is pressed.
        SurfaceView preview = (SurfaceView) content.getChildAt(content.getChildCount() - 1);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.btn_camera).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File file = new File(shadowOf(camera).getResultIntent().getData().getPath());
        assertEquals("capture.jpg", file.getName());
        assertEquals(".tmp", file.getParentFile().getName());
        assertTrue(file.exists());
    }

    @Test
    public void artStyleFromRoute221TwoStylesThenAcceptShares() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        // A gradient where red equals x (0 to 199), green equals y (0 to 159) and blue is fixed at
        // 120, so neighbouring pixels differ and any style's effect shows.
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 200; x++) {
                photo.setPixel(x, y, Color.rgb(x, y, 120));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pending.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // route 221 with a pending image and no subtype
        Intent intent = new Intent(home, PrismaHandleActivity.class);
        // Direct share is on, so accepting must lead to the share screen checked at the end.
        intent.putExtra(PrismaHandleActivity.sourceTypeExtra, 1);
        intent.putExtra(PrismaHandleActivity.directShareExtra, true);
        intent.putExtra(PrismaHandleActivity.fromCameraExtra, false);
        intent.putExtra(PrismaHandleActivity.imageUriExtra, Uri.fromFile(file).toString());
        intent.putExtra("sourceId", -1);
        home.startActivity(intent);
        PrismaHandleActivity art = next(home, PrismaHandleActivity.class);
        ImageView image = (ImageView) art.findViewById(R.id.prisma_image);
        LinearLayout styles = (LinearLayout) art.findViewById(R.id.prisma_styles);
        Bitmap[] results = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            styles.getChildAt(i).performClick();
            // The drawable is read right after each click with no wait, so a style must be applied
            // synchronously and must differ from the input.
            results[i] = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertFalse("style " + i + " changes the photo", results[i].sameAs(photo));
        }
        assertFalse(results[0].sameAs(results[1]));
        art.findViewById(R.id.beauty_btn_accept).performClick();
        Bitmap saved = BitmapFactory.decodeFile(sharedFile(shadowOf(art).getNextStartedActivity()).getPath());
        assertEquals(200, saved.getWidth());
        // The saved file keeps the 200 px width, and at the centre pixel (100, 80) it must lie
        // within a summed distance of 20 from the second style, which was picked last.
        assertTrue(dist(saved.getPixel(100, 80), results[1].getPixel(100, 80)) < 20);
    }
}
