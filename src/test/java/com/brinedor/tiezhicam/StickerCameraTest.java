/*
 * Tests the sticker camera, the sticker editor and the downloadable sticker catalogue under
 * Robolectric, with native graphics. Before each test it resets the PermissionManager and
 * StickerDownloadManager singletons, starts TestMaterials.serveCopy on a temporary folder and
 * builds a bare home activity. Camera tests call a launcher on home, then startCamera builds
 * StickerActivityCameraNew from the intent the launcher queued for a result. Helpers then reach
 * into the fragment's views for the type tabs, icon cells and preview surface. Background
 * downloads and recording are awaited by polling with a ten-second limit while draining the main
 * looper. Each started intent is checked by class and extras, and the target activity is usually
 * built to show it opens without finishing.
 */
package com.brinedor.tiezhicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.sketch.activity.TTieZhiActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.activity.photoselector.SinglePhotoSelectorActivity;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.stub.TestMaterials;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.VideoStickerGLSurfaceView;
import unnamed.PermissionManager;
import unnamed.StickerDownloadManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCameraTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards. It holds the served materials and
     * the photos the tests write.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestMaterials server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Resets these two singletons through TestMaterials before each test.
        // installedStickerIsReadAsLoadedOnNextStart calls this again partway through to force the
        // catalogue to be read afresh.
        TestMaterials.resetSingletons(PermissionManager.class, StickerDownloadManager.class);
        server = TestMaterials.serveCopy(tmp);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // ShadowAudioRecord keeps its source in a static field. Clearing it stops the failing
        // microphone one test installs from reaching later tests; the server handle kept in setUp
        // is stopped here.
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, ten seconds from the first call. A condition that is
        // true on the first call returns without draining the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is checked before each drain and sleep, so a condition that never
            // becomes true fails with "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the camera from the intent the home screen's launcher built. */
    private StickerActivityCameraNew startCamera() {
        // The launchers start the camera for a result, so the intent is taken from the for-result
        // queue, which also removes it. The looper is then drained so work the camera posted
        // during setup runs before the test touches the fragment.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        StickerActivityCameraNew camera = Robolectric.buildActivity(StickerActivityCameraNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    private static VideoStickerFragment fragment(StickerActivityCameraNew camera) {
        // The camera's UI lives in a VideoStickerFragment placed in selfie_layout_contrainer;
        // every view lookup goes through this fragment's view.
        return (VideoStickerFragment) camera.getSupportFragmentManager().findFragmentById(R.id.selfie_layout_contrainer);
    }

    private static VideoStickerIconItemView iconCell(View root, int resId) {
        // Only the first child row of the icon view is searched, and cells with no sticker info
        // are skipped.
        ViewGroup row = (ViewGroup) ((ViewGroup) root.findViewById(R.id.videostickericonview)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            VideoStickerIconItemView cell = (VideoStickerIconItemView) row.getChildAt(i);
            if (cell.getCurstickerinfo() != null && cell.getCurstickerinfo().resId == resId) return cell;
        }
        // No cell with that resId gives null, so a caller that clicks the result fails with a
        // NullPointerException.
        return null;
    }

    /**
     * Clicks the index-th tab inside the first child of the type view. The tests use tab 0 for
     * stickers 101, 102 and 201, and tab 1 for 202.
     */
    private static void clickType(View root, int index) {
        ((ViewGroup) ((ViewGroup) root.findViewById(R.id.videostickertypeview)).getChildAt(0)).getChildAt(index).performClick();
    }

    private static File makePhoto(File file, int color) throws Exception {
        // The 300x400 size, a 3:4 shape, lets the editor test map canvas points onto photo pixels
        // with a single scale factor.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    @Test
    public void photoWithStickerOpensStickerEditorOnCapture() throws Exception {
        // Sticker 101 is chosen from tab 0, and the preview must then hold that sticker's image
        // path.
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        StickerActivityCameraNew camera = startCamera();
        View root = fragment(camera).getView();
        clickType(root, 0);
        iconCell(root, 101).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoStickerGLSurfaceView preview = (VideoStickerGLSurfaceView) root.findViewById(R.id.videosticker_surfaceView);
        assertTrue(preview.getCurVideoStickerInfo().imagePath.endsWith("101/sticker.png"));

        // photobutton then the capture button must start TTieZhiActivity with the save flag set
        // and KIMAGEURI pointing to a JPEG that decodes.
        root.findViewById(R.id.photobutton).performClick();
        root.findViewById(R.id.button_continous_record_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(TTieZhiActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false));
        // Here KIMAGEURI is a Uri string, so its path is extracted before reading the file.
        File jpeg = new File(Uri.parse(editor.getStringExtra("KIMAGEURI")).getPath());
        assertNotNull(BitmapFactory.decodeFile(jpeg.getPath()));
        TTieZhiActivity opened = Robolectric.buildActivity(TTieZhiActivity.class, editor).setup().get();
        assertFalse(opened.isFinishing());
    }

    @Test
    public void galleryPhotoOpensStickerEditor() throws Exception {
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        StickerActivityCameraNew camera = startCamera();
        View root = fragment(camera).getView();
        // The gallery button starts SinglePhotoSelectorActivity for a result. Returning a file Uri
        // must start the editor with that same Uri string in KIMAGEURI.
        root.findViewById(R.id.btn_fromgallery_photo).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(SinglePhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());

        Uri photo = Uri.fromFile(makePhoto(tmp.newFile("picked.jpg"), Color.BLUE));
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(TTieZhiActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.toString(), editor.getStringExtra("KIMAGEURI"));
        assertFalse(Robolectric.buildActivity(TTieZhiActivity.class, editor).setup().get().isFinishing());
    }

    @Test
    public void stickerNeedingLoadDownloadsAndIsApplied() throws Exception {
        // The start screen asks for the server's sticker list.
        assertTrue(PermissionManager.getInstance().loadOnlineList(CalmedexApplication.appContext));
        // After the online list loads, sticker 201 is marked needLoad. Launching the camera with
        // resId 201 must download and apply it without any tap.
        assertTrue(PermissionManager.getInstance().getSticker(201).needLoad);
        StickerActivityCameraNew.launchVideoStickerWithResId(home, 201, 5200);
        StickerActivityCameraNew camera = startCamera();
        final View root = fragment(camera).getView();
        final VideoStickerGLSurfaceView preview = (VideoStickerGLSurfaceView) root.findViewById(R.id.videosticker_surfaceView);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return preview.getCurVideoStickerInfo() != null && preview.getCurVideoStickerInfo().imagePath != null;
            }
        });
        // The applied image path must be sticker.png inside PermissionManager.getInstallDir for
        // 201, and the cell's download badge must be hidden.
        File installed = new File(PermissionManager.getInstallDir(camera, 201), "sticker.png");
        assertEquals(installed.getPath(), preview.getCurVideoStickerInfo().imagePath);
        assertEquals(View.GONE, iconCell(root, 201).findViewById(R.id.downloadview).getVisibility());
    }

    @Test
    public void failedDownloadShowsRefreshBadge() throws Exception {
        assertTrue(PermissionManager.getInstance().loadOnlineList(CalmedexApplication.appContext));
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        StickerActivityCameraNew camera = startCamera();
        final View root = fragment(camera).getView();
        // Sticker 202 is on tab 1. Its progress bar shows as soon as it is clicked; once the bar
        // hides, the download badge must be visible and 202 must still need loading.
        clickType(root, 1);
        final VideoStickerIconItemView cell = iconCell(root, 202);
        cell.performClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.progressBar2).getVisibility());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cell.findViewById(R.id.progressBar2).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, cell.findViewById(R.id.downloadview).getVisibility());
        assertTrue(PermissionManager.getInstance().getSticker(202).needLoad);
    }

    @Test
    public void stickerEditorAddsMovesDeletesAndSharesJpeg() throws Exception {
        // The photo colour is rgb(40, 120, 200). The middle-pixel check below looks for it, and
        // its green channel of 120 separates it from the hat.
        File photoFile = makePhoto(tmp.newFile("photo.jpg"), Color.rgb(40, 120, 200));
        Intent intent = new Intent(home, TTieZhiActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", photoFile.getPath());
        // directShareExtra makes accept start NewPhotoShareActivity, which the test checks after
        // accept.
        intent.putExtra(TTieZhiActivity.directShareExtra, true);
        TTieZhiActivity editor = Robolectric.buildActivity(TTieZhiActivity.class, intent).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.tiezhi_tabbar)).getChildAt(0);
        ViewGroup strip = (ViewGroup) editor.findViewById(R.id.tiezhi_sticker_list);
        View canvas = editor.findViewById(R.id.tiezhi_canvas);
        // Sticker positions are given in canvas coordinates, starting from its centre.
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;

        // The heart from tab 0 is added before the hat from tab 1, so the hat is on top and
        // selected. The drag moves only the hat, leaving the heart alone at the centre.
        tabs.getChildAt(0).performClick();
        strip.getChildAt(0).performClick();   // heart, from "Cute"
        tabs.getChildAt(1).performClick();
        strip.getChildAt(1).performClick();   // hat, from "Fun", placed on top and selected
        // For example, on a 600-pixel-wide canvas step is 150, so the hat ends at cx + 150.
        float step = canvas.getWidth() / 4f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + step, cy, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx + step, cy, 0));
        // A touch in the middle now picks the heart; delete removes it.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, cx, cy, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, cx, cy, 0));
        // The centre tap selected the heart, so delete removes it. Accept then saves the image and
        // opens the share screen.
        editor.findViewById(R.id.btn_tiezhi_delete).performClick();
        editor.findViewById(R.id.proedit_action_accept).performClick();

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(share.getStringExtra(NewPhotoShareActivity.EXTRA_IMAGE_URI)).getPath());
        // the canvas keeps the 300x400 photo's shape, so one scale maps it to the photo
        assertEquals(canvas.getWidth() * 4, canvas.getHeight() * 3, 4);
        // The canvas keeps the photo's 3:4 shape within 4 pixels, so a single factor s maps canvas
        // points onto the saved image. For example, a 600x800 canvas and a 300-pixel-wide saved
        // image give s = 0.5, so (450, 400) maps to (225, 200).
        float s = saved.getWidth() / (float) canvas.getWidth();
        int hat = saved.getPixel((int) ((cx + step) * s), (int) (cy * s));
        int middle = saved.getPixel((int) (cx * s), (int) (cy * s));
        // The hat pixel must be blue with low red and green. The middle pixel must be within 20 of
        // the photo's red of 40 and blue of 200, which shows the heart is gone.
        assertTrue("hat moved there", Color.blue(hat) > 150 && Color.red(hat) < 100 && Color.green(hat) < 120);
        assertTrue("heart deleted, photo shows", Math.abs(Color.red(middle) - 40) < 20 && Math.abs(Color.blue(middle) - 200) < 20);
        // the square hat (60,80,200 on the photo's 40,120,200) stays square: as wide as it is tall
        int y = (int) (cy * s), x = (int) ((cx + step) * s), left = x, right = x, top = y, bottom = y;
        while (Color.green(saved.getPixel(left - 1, y)) < 100) left--;
        while (Color.green(saved.getPixel(right + 1, y)) < 100) right++;
        while (Color.green(saved.getPixel(x, top - 1)) < 100) top--;
        while (Color.green(saved.getPixel(x, bottom + 1)) < 100) bottom++;
        // The four loops walk outward from the hat's centre while green stays under 100. The hat's
        // green is 80 and the photo's is 120, so they stop at the hat's edges. Width and height
        // must agree within 2 pixels, and accept must have finished the editor.
        assertEquals(right - left, bottom - top, 2);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void videoRecordStopOpensPlayerAndShortClipIsDeleted() throws Exception {
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        StickerActivityCameraNew camera = startCamera();
        final VideoStickerFragment fragment = fragment(camera);
        View root = fragment.getView();
        // Moves the looper on 1500 ms, then reads the private micAvailable field by reflection;
        // renaming that field breaks this test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                java.lang.reflect.Field f = VideoStickerFragment.class.getDeclaredField("micAvailable");
                f.setAccessible(true);
                return (Boolean) f.get(fragment);
            }
        });
        View button = root.findViewById(R.id.button_continous_record);
        // A press and release starts continuous recording. The clip path is read from the private
        // recordingPath field, and the preview must be in STATE_CONTINOUS_RECORD.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        java.lang.reflect.Field pathField = VideoStickerFragment.class.getDeclaredField("recordingPath");
        pathField.setAccessible(true);
        File clip = new File((String) pathField.get(fragment));
        VideoStickerGLSurfaceView preview = (VideoStickerGLSurfaceView) root.findViewById(R.id.videosticker_surfaceView);
        assertEquals(jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD, preview.getCaptureState());
        // Volume keys reach the fragment while recording.
        camera.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(android.media.AudioManager.STREAM_MUSIC, camera.getVolumeControlStream());
        // The clip grows by 700 ms of real time and 700 ms of looper time before the second press
        // stops it. The stop must open ActivityMediaPlayerTest with movie_name set to the clip's
        // path, and the clip must not be empty.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(camera).getNextStartedActivity();
        assertEquals(ActivityMediaPlayerTest.class.getName(), player.getComponent().getClassName());
        assertEquals(clip.getPath(), player.getStringExtra("movie_name"));
        assertTrue(clip.length() > 0);
        assertFalse(Robolectric.buildActivity(ActivityMediaPlayerTest.class, player).setup().get().isFinishing());

        // A clip under half a second is deleted and nothing opens.
        while (shadowOf(camera).getNextStartedActivity() != null) {
            // earlier starts
        }
        // The loop above empties the start queue, so the final assertNull sees only starts caused
        // by the short clip. Starting and stopping with no time in between must delete that clip
        // and start nothing.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        File shortClip = new File((String) pathField.get(fragment));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shortClip.exists());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void withoutMicrophoneRecordingShowsDialogAndDoesNotStart() throws Exception {
        // Every read from the microphone returns ERROR_INVALID_OPERATION. After time passes for
        // the camera's startup, a press on record must show an alert dialog and leave the preview
        // in STATE_PREPARE_CONTINOUS_RECORD.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            public int readInDirectBuffer(java.nio.ByteBuffer buffer, int size, boolean blocking) {
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        StickerActivityCameraNew camera = startCamera();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment(camera).getView();
        View button = root.findViewById(R.id.button_continous_record);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD,
                ((VideoStickerGLSurfaceView) root.findViewById(R.id.videosticker_surfaceView)).getCaptureState());
    }

    @Test
    public void tapOnStickerNeedingLoadOnlyStartsItsDownload() throws Exception {
        // Sticker 201 still needs loading, so the first tap only starts its download: the cell is
        // not selected and the preview has no sticker. Once the download badge hides, a second tap
        // selects the cell and applies the sticker.
        assertTrue(PermissionManager.getInstance().loadOnlineList(CalmedexApplication.appContext));
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        StickerActivityCameraNew camera = startCamera();
        View root = fragment(camera).getView();
        clickType(root, 0);
        final VideoStickerIconItemView cell = iconCell(root, 201);
        cell.performClick();
        assertFalse(cell.isSelected());
        VideoStickerGLSurfaceView preview = (VideoStickerGLSurfaceView) root.findViewById(R.id.videosticker_surfaceView);
        assertNull(preview.getCurVideoStickerInfo());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cell.findViewById(R.id.downloadview).getVisibility() == View.GONE;
            }
        });
        // Once loaded, a tap selects and applies it.
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell.isSelected());
        assertTrue(preview.getCurVideoStickerInfo().imagePath.endsWith("201/sticker.png"));
    }

    @Test
    public void installedStickerIsReadAsLoadedOnNextStart() throws Exception {
        assertTrue(PermissionManager.getInstance().loadOnlineList(CalmedexApplication.appContext));
        // The download is started straight through StickerDownloadManager, without the camera, and
        // awaited until 201 is no longer downloading.
        StickerDownloadManager.getInstance().startDownload(PermissionManager.getInstance().getSticker(201));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !StickerDownloadManager.getInstance().isDownloading(201);
            }
        });
        // Only PermissionManager is reset before the list is loaded again. 201 must now read as
        // loaded with an icon, while 202 still needs loading.
        TestMaterials.resetSingletons(PermissionManager.class);
        assertTrue(PermissionManager.getInstance().loadOnlineList(CalmedexApplication.appContext));
        VideoStickerInfo info = PermissionManager.getInstance().getSticker(201);
        assertFalse(info.needLoad);
        assertNotNull(info.getIconImage());
        assertTrue(PermissionManager.getInstance().getSticker(202).needLoad);
    }

    @Test
    public void stickerEditorCancelUnsavedAndUnreadablePhoto() throws Exception {
        File photoFile = makePhoto(tmp.newFile("p.jpg"), Color.GREEN);
        // Here KIMAGEURI is a file Uri string, while the other editor test passes a plain path.
        Intent intent = new Intent(home, TTieZhiActivity.class).putExtra("KIMAGEURI", Uri.fromFile(photoFile).toString());
        TTieZhiActivity editor = Robolectric.buildActivity(TTieZhiActivity.class, intent).setup().get();
        // Accepting with no stickers finishes with RESULT_OK. The edit session's current bitmap
        // must then be green at (150, 200), which is the centre of the 300x400 photo.
        editor.findViewById(R.id.proedit_action_accept).performClick();
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        int committed = unnamed.EditSessionManager.getInstance().getCurrentBitmap().getPixel(150, 200);
        assertTrue("committed to the edit session", Color.green(committed) > 200 && Color.red(committed) < 60);

        editor = Robolectric.buildActivity(TTieZhiActivity.class, intent).setup().get();
        // Cancel sets RESULT_CANCELED and finishes at once, without any waiting.
        editor.findViewById(R.id.proedit_action_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        // A KIMAGEURI naming a file that does not exist makes the editor finish during setup.
        intent = new Intent(home, TTieZhiActivity.class).putExtra("KIMAGEURI", new File(tmp.getRoot(), "none.jpg").getPath());
        assertTrue(Robolectric.buildActivity(TTieZhiActivity.class, intent).setup().get().isFinishing());
        // without KIMAGEURI the edit session's photo is edited; with none there, the editor closes
        TestMaterials.resetSingletons(unnamed.EditSessionManager.class);
        // With the edit session reset and no KIMAGEURI, the editor has nothing to edit and
        // finishes during setup.
        assertTrue(Robolectric.buildActivity(TTieZhiActivity.class, new Intent(home, TTieZhiActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void photoFromCaptureButtonKeepsStickerAndOpensPlayer() throws Exception {
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        StickerActivityCameraNew camera = startCamera();
        View root = fragment(camera).getView();
        clickType(root, 0);
        // Sticker 102 is chosen from tab 0, then btn_switchcamphoto makes the record button take a
        // photo instead of a clip.
        iconCell(root, 102).performClick();
        root.findViewById(R.id.btn_switchcamphoto).performClick();   // capture button takes photos
        View button = root.findViewById(R.id.button_continous_record);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        final StickerActivityCameraNew host = camera;
        // This one-element array lets the anonymous Callable keep the intent it finds. Other
        // queued starts are taken and dropped until ActivityMediaPlayerTest appears.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(host).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().equals(ActivityMediaPlayerTest.class.getName())) started[0] = next;
                return started[0] != null;
            }
        });
        Bitmap photo = BitmapFactory.decodeFile(started[0].getStringExtra("capturephotopath"));
        // The crown (yellow) sits above the middle of the frame.
        int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2 - 10);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) > 180 && Color.blue(pixel) < 80);
    }

    @Test
    public void flingChoosesNextFilterAndRemembersIt() throws Exception {
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        StickerActivityCameraNew camera = startCamera();
        View root = fragment(camera).getView();
        View preview = root.findViewById(R.id.videosticker_surfaceView);
        // A swipe across the preview from x 250 to x 50 must save R.string.bw under KEY_FILTER and
        // show it in showlabel.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200, 0));
        String bw = camera.getString(R.string.bw);
        assertEquals(bw, unnamed.PreferenceHelper.getString(unnamed.PreferenceHelper.KEY_FILTER, camera, ""));
        assertEquals(bw, ((android.widget.TextView) root.findViewById(R.id.showlabel)).getText().toString());

        // The next camera starts on it.
        StickerActivityCameraNew.launchVideoSticker(home, 5200);
        // The same swipe on a new camera must save element 2 of R.array.videosticker_filters under
        // KEY_FILTER.
        View again = fragment(startCamera()).getView().findViewById(R.id.videosticker_surfaceView);
        again.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
        again.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
        again.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200, 0));
        assertEquals(camera.getResources().getStringArray(R.array.videosticker_filters)[2],
                unnamed.PreferenceHelper.getString(unnamed.PreferenceHelper.KEY_FILTER, camera, ""));
    }
}
