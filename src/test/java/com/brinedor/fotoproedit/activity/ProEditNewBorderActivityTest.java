/*
 * Tests the frames screen, ProEditNewBorderActivity, opened either with a direct-save intent
 * carrying a photo Uri or with no extras on a photo already loaded into EditSessionManager. Each
 * test resets the resource, update and session singletons and serves a fresh copy of the materials
 * data, so installs and file edits stay within one test. Helpers read what the image area shows
 * (the widest bitmap, or the first bitmap that is not the photo), tap strip items by resource id,
 * and decode the image handed to the share screen. The tests cover borders, light filters with
 * opacity, a text poster template, an online border download, and the save and cancel paths.
 */
package com.brinedor.fotoproedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brinedor.fotoproedit.view.ProeditMagComposeView;
import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.imagelib.filter.TImageFilterInfo;
import com.calmedex.model.res.TResInfo;
import com.calmedex.stub.TestMaterials;
import com.obrora.activity.view.TDecorateInfosLayerView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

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
import unnamed.LightingFilterDownloadManager;
import unnamed.MaterialUrls;
import unnamed.OnlineUpdateChecker;
import unnamed.ResourceManager;

/** The frames screen's jobs, started as the home screen (route 203) or the editor hub starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProEditNewBorderActivityTest {
    /**
     * Flat blue, so near can tell photo pixels from drawn frame pixels.
     */
    private static final int PHOTO = Color.rgb(20, 60, 220);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestMaterials server;

    @Before
    public void setUp() throws Exception {
        TestMaterials.resetSingletons(ResourceManager.class, OnlineUpdateChecker.class, EditSessionManager.class);
        // The copy matters for aLightThatKeepsItsShapeIsSavedAsPreviewed, which rewrites a pack's
        // files under server.data().
        server = TestMaterials.serveCopy(tmp);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Always 400 x 300; margin() and every width check depend on that 400.
     */
    private static Uri makePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(CalmedexApplication.appContext.getCacheDir(), "photo.jpg");
        return Uri.fromFile(new File(unnamed.BitmapFileSaver.save(file.getAbsolutePath(), photo)));
    }

    /** As the home screen's route 203 opens it. */
    private ProEditNewBorderActivity openFromHome() throws Exception {
        return open(fromHome());
    }

    private static Intent fromHome() throws Exception {
        Intent intent = new Intent(CalmedexApplication.appContext, ProEditNewBorderActivity.class);
        // Direct save, the photo Uri under KIMAGEURL, and the direct-share flag. Leaving out the
        // share flag gives the hub path checked in the last save test.
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURL", makePhoto().toString());
        intent.putExtra(ProEditNewBorderActivity.directShareExtra, true);
        return intent;
    }

    /** As the editor hub opens it, with the photo in the edit session. */
    private ProEditNewBorderActivity openFromHub() throws Exception {
        // The photo goes into the session first; the intent carries nothing, so the screen must
        // read its image from the session.
        EditSessionManager.getInstance().loadImage(CalmedexApplication.appContext, makePhoto());
        return open(new Intent(CalmedexApplication.appContext, ProEditNewBorderActivity.class));
    }

    private ProEditNewBorderActivity open(Intent intent) throws Exception {
        final ProEditNewBorderActivity activity = Robolectric.buildActivity(ProEditNewBorderActivity.class, intent).setup().get();
        // A selected magazine tab is the sign that the screen has finished starting, and every
        // test waits for it.
        ProEditBorderActivityTest.await(() -> activity.findViewById(R.id.magzine_image).isSelected());
        return activity;
    }

    /** The widest bitmap an image view in the image area shows. */
    private static int shownWidth(Activity activity) {
        // Only visible image views holding a BitmapDrawable count; with none the result is 0,
        // which never equals an expected framed width.
        ViewGroup area = (ViewGroup) activity.findViewById(R.id.ly_image_area);
        int widest = 0;
        for (int i = 0; i < area.getChildCount(); i++) {
            View child = area.getChildAt(i);
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE
                    && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                widest = Math.max(widest, ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().getWidth());
            }
        }
        return widest;
    }

    /** The bitmap other than the photo that the image area shows (a light or border result), or null. */
    private static Bitmap overlay(Activity activity, Bitmap photo) {
        // The bitmaps are compared by reference, so a copy of the photo would count as an overlay;
        // visibility is not checked here, unlike in shownWidth.
        ViewGroup area = (ViewGroup) activity.findViewById(R.id.ly_image_area);
        for (int i = 0; i < area.getChildCount(); i++) {
            View child = area.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap() != photo) {
                return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
            }
        }
        return null;
    }

    private static int positionOf(AdapterView<?> list, int resId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are cast to TResInfo, so this works only on resource strips; a missing id
            // fails the test and names that id.
            if (((TResInfo) list.getAdapter().getItem(i)).resId == resId) {
                return i;
            }
        }
        throw new AssertionError("no item " + resId);
    }

    private static void tapItem(AdapterView<?> list, int resId) {
        int position = positionOf(list, resId);
        // The view passed is the child at the item's index, which is that item's row only while
        // the strip starts at position 0; the position doubles as the id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static Bitmap sharedImage(Activity activity) throws Exception {
        final Intent[] share = new Intent[1];
        // The first started activity must be the share screen, and the file named by its image Uri
        // extra is decoded from its bytes.
        ProEditBorderActivityTest.await(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(NewPhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        File saved = new File(Uri.parse(share[0].getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static int margin(int resId) {
        TBorderRes border = ResourceManager.getInstance().getBorderManager().getInfoByResId(resId);
        float scale = (2048f - border.getInnerPx() - border.getInnerPx2()) / 400f;
        // The margin in photo pixels comes from the 400-pixel photo filling the 2048-unit frame
        // between the two inner widths. For inner widths of 48 and 48, scale is 1952 / 400 = 4.88
        // and the margin is 48 / 4.88 = 9.8, cast down to 9.
        return (int) (border.getInnerPx() / scale);
    }

    private static boolean near(int a, int b) {
        // The tolerance is 30 per channel, with alpha ignored: PHOTO rgb(20,60,220) is near
        // rgb(49,89,191) but not near rgb(50,60,220).
        return Math.abs(Color.red(a) - Color.red(b)) < 30 && Math.abs(Color.green(a) - Color.green(b)) < 30
                && Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    @Test
    public void borderPickedTwiceIsSavedLargerByItsMarginsAndShared() throws Exception {
        final ProEditNewBorderActivity activity = openFromHome();
        activity.findViewById(R.id.border_image).performClick();
        final AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.horizontalReuseListView2);
        tapItem(strip, 19);
        // Each width wait targets only that border's margin. After the second tap the width must
        // match border 8 alone, so the first border must have been replaced, not framed again.
        ProEditBorderActivityTest.await(() -> shownWidth(activity) == 400 + 2 * margin(19));
        tapItem(strip, 8);
        ProEditBorderActivityTest.await(() -> shownWidth(activity) == 400 + 2 * margin(8));

        activity.findViewById(R.id.proedit_action_accept).performClick();
        Bitmap framed = sharedImage(activity);
        assertEquals(400 + 2 * margin(8), framed.getWidth());
        assertEquals(300 + 2 * margin(8), framed.getHeight());
        // The centre keeps the photo colour; x = 2 at mid height lies in the left margin and must
        // differ from it.
        assertTrue(near(PHOTO, framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2)));
        assertTrue(!near(PHOTO, framed.getPixel(2, framed.getHeight() / 2)));
    }

    /** Light filters installed from the materials server, as the library installs them. */
    private static void installLights(int... ids) throws Exception {
        // Downloads go through LightingFilterDownloadManager; only downloadFinished is counted, so
        // a failed download leaves the count short and the wait below fails after 10 seconds.
        final AtomicInteger installed = new AtomicInteger();
        for (int id : ids) {
            TResInfo info = new TResInfo();
            info.resId = id;
            // The zip URL is the server address property followed by /packs/light_style_<id>.zip;
            // for id 201 that ends in /packs/light_style_201.zip.
            info.zipUrl = System.getProperty(MaterialUrls.SERVER_PROPERTY) + "/packs/light_style_" + id + ".zip";
            LightingFilterDownloadManager.getInstance().download(info, new LightingFilterDownloadManager.DownloadListener() {
                public void downloadStart(TResInfo i) {
                }

                public void downloadProgress(TResInfo i, float p) {
                }

                public void downloadFailed(TResInfo i) {
                }

                public void downloadFinished(TImageFilterInfo i) {
                    installed.incrementAndGet();
                }
            });
        }
        ProEditBorderActivityTest.await(() -> installed.get() == ids.length);
    }

    @Test
    public void lightBlendedBySliderIsCommittedToTheSession() throws Exception {
        installLights(201, 202);
        final ProEditNewBorderActivity activity = openFromHub();
        // The source bitmap is kept so that the photo can be told apart from the light overlay by
        // reference.
        Bitmap photo = EditSessionManager.getInstance().getSourceBitmap();
        activity.findViewById(R.id.light_image).performClick();
        AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.horizontalReuseListView1);
        tapItem(strip, 201);
        // Light 201 must show before 202 is tapped, and after the switch to 202 the opacity slider
        // must be visible.
        ProEditBorderActivityTest.await(() -> overlay(activity, photo) != null);
        tapItem(strip, 202);
        SeekBar slider = (SeekBar) activity.findViewById(R.id.scn_opacity_seekbar);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Progress 60 is set before accepting; the test asserts only that the committed bitmap
        // differs from the photo, not how much it is blended.
        slider.setProgress(60);

        activity.findViewById(R.id.proedit_action_accept).performClick();
        ProEditBorderActivityTest.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap committed = EditSessionManager.getInstance().getCurrentBitmap();
        assertEquals(400, committed.getWidth());
        // Accept must finish with RESULT_OK and commit to the session a 400-wide bitmap whose
        // content (sameAs) differs from the source.
        assertTrue(!committed.sameAs(photo));
    }

    @Test
    public void aLightThatKeepsItsShapeIsSavedAsPreviewed() throws Exception {
        // light 202 made to keep its shape: a tall frame, white at the top, black below; fitted to
        // the 4:3 photo only its black middle shows, so the top looks like the middle
        File pack = new File(server.data(), "packs/light_style_202");
        File conf = new File(pack, "conf.json");
        // Turns stretch off in the copied pack's conf.json. String.replace changes nothing if the
        // exact text "stretch": true is absent, so the file must contain it spelled exactly that
        // way.
        Files.write(conf.toPath(), new String(Files.readAllBytes(conf.toPath()), "UTF-8")
                .replace("\"stretch\": true", "\"stretch\": false").getBytes("UTF-8"));
        Bitmap light = Bitmap.createBitmap(8, 16, Bitmap.Config.ARGB_8888);
        light.eraseColor(Color.BLACK);
        // Pixels 0 to 31 turn white row by row, with x = i % 8 and y = i / 8. For example, i = 31
        // lands at (7, 3), so rows 0 to 3 of the 16 are white, the top quarter.
        for (int i = 0; i < 32; i++) {
            light.setPixel(i % 8, i / 8, Color.WHITE);
        }
        try (java.io.OutputStream out = new java.io.FileOutputStream(new File(pack, "light.png"))) {
            light.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        installLights(202);
        final ProEditNewBorderActivity activity = openFromHub();
        Bitmap photo = EditSessionManager.getInstance().getSourceBitmap();
        activity.findViewById(R.id.light_image).performClick();
        tapItem((AdapterView<?>) activity.findViewById(R.id.horizontalReuseListView1), 202);
        ProEditBorderActivityTest.await(() -> overlay(activity, photo) != null);
        Bitmap shown = overlay(activity, photo);
        // The same comparison is repeated on the saved bitmap, so the save must fit the light as
        // the preview did.
        assertTrue(near(shown.getPixel(200, 150), shown.getPixel(200, 2)));

        activity.findViewById(R.id.proedit_action_accept).performClick();
        ProEditBorderActivityTest.await(activity::isFinishing);
        Bitmap saved = EditSessionManager.getInstance().getCurrentBitmap();
        assertTrue(near(saved.getPixel(200, 150), saved.getPixel(200, 2)));
    }

    @Test
    public void aBorderRenderEndingInAnotherTabLeavesBorderTapsWorking() throws Exception {
        final ProEditNewBorderActivity activity = openFromHome();
        activity.findViewById(R.id.border_image).performClick();
        final AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.horizontalReuseListView2);
        // Tapping border 19 starts a render, and switching to the light tab at once makes its
        // result arrive while another tab is shown.
        tapItem(strip, 19);
        // the user leaves for the light tab before the render's result arrives
        activity.findViewById(R.id.light_image).performClick();
        // borderProcessing must fall back to false even though the render ended in the light tab;
        // border 8, tapped afterwards, must still render to its own width.
        ProEditBorderActivityTest.await(() -> !activity.borderProcessing);

        activity.findViewById(R.id.border_image).performClick();
        tapItem(strip, 8);
        ProEditBorderActivityTest.await(() -> shownWidth(activity) == 400 + 2 * margin(8));
    }

    @Test
    public void posterWithEditedTextHoldsThePhoto() throws Exception {
        final ProEditNewBorderActivity activity = openFromHome();
        // The strip is looked up inside bottomStyleView because the light tests reach a strip with
        // the same id directly from the activity.
        AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.bottomStyleView)
                .findViewById(R.id.horizontalReuseListView1);
        tapItem(strip, 30);
        final TDecorateInfosLayerView[] layer = new TDecorateInfosLayerView[1];
        // The decorate layer must exist and be laid out, with a width above zero, before touches
        // can land on it.
        ProEditBorderActivityTest.await(() -> (layer[0] = find(activity.findViewById(R.id.ly_image_area), TDecorateInfosLayerView.class)) != null
                && layer[0].getWidth() > 0);

        // tap the poster's title (frame 40,710 520x90 in template units) and type a new one
        float x = 300 * TPhotoComposeInfo.scale;
        // (300, 755) is the centre of the title frame, 40 + 520 / 2 and 710 + 90 / 2, scaled by
        // TPhotoComposeInfo.scale into view pixels.
        float y = 755 * TPhotoComposeInfo.scale;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make the tap; the text editor must then
        // show the title's current text.
        layer[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layer[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        EditText editor = (EditText) activity.findViewById(R.id.textEditor);
        assertEquals("My summer", editor.getText().toString());
        editor.setText("Our winter");
        activity.findViewById(R.id.textModifyButton).performClick();

        activity.findViewById(R.id.proedit_action_accept).performClick();
        Bitmap poster = sharedImage(activity);
        // a 600x900 poster is saved 640 wide; its photo slot spans 40..560 x 40..680
        float s = poster.getWidth() / 600f;
        assertTrue(near(PHOTO, poster.getPixel(Math.round(300 * s), Math.round(320 * s))));
        // Both points must be near the background colour #F5E6C8, one near the top-left corner and
        // one on the bottom row.
        assertTrue(near(Color.parseColor("#F5E6C8"), poster.getPixel(Math.round(10 * s), Math.round(10 * s))));
        assertTrue(near(Color.parseColor("#F5E6C8"), poster.getPixel(Math.round(10 * s), poster.getHeight() - 1)));
        boolean text = false;
        // Scans the title row at template y = 755, from x 60 to 540, and stops at the first pixel
        // near #7A1F1F.
        for (int px = Math.round(60 * s); px < Math.round(540 * s) && !text; px++) {
            text = near(Color.parseColor("#7A1F1F"), poster.getPixel(px, Math.round(755 * s)));
        }
        assertTrue("title drawn", text);
    }

    @Test
    public void aMagIdGivenAtTheStartIsApplied() throws Exception {
        // WEBMAGID 30 in the launch intent must put a decorate layer in the image area with no
        // tap, as tapping strip item 30 does in the poster test.
        final ProEditNewBorderActivity activity = open(fromHome().putExtra("WEBMAGID", 30));
        ProEditBorderActivityTest.await(() -> find(activity.findViewById(R.id.ly_image_area), TDecorateInfosLayerView.class) != null);
    }

    @Test
    public void onlineBorderDownloadedFromThePanelJoinsTheStripAndRenders() throws Exception {
        final ProEditNewBorderActivity activity = openFromHub();
        activity.findViewById(R.id.border_image).performClick();
        activity.findViewById(R.id.border_library_btn).performClick();
        final ListView panel = (ListView) activity.findViewById(R.id.listview);
        // Both the adapter and a row holding cell 301 are awaited, and the cell is found through
        // rows asked from the adapter rather than through the list's own children.
        ProEditBorderActivityTest.await(() -> panel.getAdapter() != null && find(panel.getAdapter(), panel, 301) != null);
        find(panel.getAdapter(), panel, 301).performClick();

        final AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.horizontalReuseListView2);
        final Bitmap photo = EditSessionManager.getInstance().getSourceBitmap();
        ProEditBorderActivityTest.await(() -> overlay(activity, photo) != null);
        // After the download the strip must list 301, since positionOf throws otherwise, and the
        // render must frame the photo: the left-edge pixel at mid height differs from PHOTO.
        assertTrue(positionOf(strip, 301) >= 0);
        // the downloaded pack's pieces frame the photo
        Bitmap framed = overlay(activity, photo);
        assertTrue(!near(PHOTO, framed.getPixel(0, framed.getHeight() / 2)));
        // The border manager must also know border 301 afterwards.
        assertTrue(ResourceManager.getInstance().getBorderManager().isExistInfoByResId(301));
    }

    @Test
    public void directSaveWithoutShareHandsATempFileToTheHubAndCancelSavesNothing() throws Exception {
        Intent intent = new Intent(CalmedexApplication.appContext, ProEditNewBorderActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURL", makePhoto().toString());
        // The same launch as from home, but without the direct-share flag.
        final ProEditNewBorderActivity activity = open(intent);
        activity.findViewById(R.id.border_image).performClick();
        AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.horizontalReuseListView2);
        tapItem(strip, 19);
        ProEditBorderActivityTest.await(() -> shownWidth(activity) == 400 + 2 * margin(19));
        activity.findViewById(R.id.proedit_action_accept).performClick();
        final Intent[] next = new Intent[1];
        ProEditBorderActivityTest.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Without that flag, accept must start the hub with ProEditTemp true and the saved image's
        // path under FileName; that file must have the framed width for border 19.
        assertEquals(ProEditMainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("ProEditTemp", false));
        byte[] jpeg = Files.readAllBytes(new File(next[0].getStringExtra("FileName")).toPath());
        assertEquals(400 + 2 * margin(19), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // A second screen opens from the session. Cancel must finish it with RESULT_CANCELED and
        // leave the session's current bitmap as the same object.
        ProEditNewBorderActivity cancelled = openFromHub();
        Bitmap photo = EditSessionManager.getInstance().getCurrentBitmap();
        cancelled.findViewById(R.id.proedit_action_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(EditSessionManager.getInstance().getCurrentBitmap() == photo);
    }

    /** The panel cell of resId, in a row as the list makes it. */
    private static ResItemView find(android.widget.ListAdapter adapter, ListView list, int resId) {
        // Each row is asked from the adapter with no view to reuse, and its ResItemView cells are
        // checked for a matching resInfo id; a null resInfo is skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            for (ResItemView cell : cells(adapter.getView(i, null, list))) {
                if (cell.getResInfo() != null && cell.getResInfo().resId == resId) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static java.util.List<ResItemView> cells(View view) {
        java.util.List<ResItemView> out = new java.util.ArrayList<ResItemView>();
        // A ResItemView ends the descent, so cells nested inside one are not collected.
        if (view instanceof ResItemView) {
            out.add((ResItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order depth-first search: the view itself is tested before its children and the
        // first match wins; null comes back when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
