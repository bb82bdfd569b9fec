/*
 * Drives the caption screen end to end under Robolectric with native graphics, so drawn pixels can
 * be read back. Each test resets the shared manager singletons, copies the test materials plus a
 * bundled clock font into a temporary folder and serves them, then opens the activity on a
 * generated grey photo. Tests pick captions from the library tabs, tap labels with dispatched
 * touch events, edit text in the input view and accept, then check the started share intent and
 * the saved image's pixels. startServer, makePhoto and tap are package-visible statics that
 * TextToolRulesTest also calls, and the server must be up before the activity opens because
 * openFromHome waits for the caption library JSON to be cached.
 */
package com.brinedor.fotoproedit.activity;

import static com.brinedor.fotoproedit.activity.ProEditBorderActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.brinedor.fotoproedit.activity.font.FontTextManager;
import com.brinedor.fotoproedit.activity.zimu.TZiMuComposeView;
import com.brinedor.fotoproedit.activity.zimu.TZiMuInfoManager;
import com.brinedor.fotoproedit.manager.TCustomFontManager;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.stub.TestMaterials;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BitmapFileSaver;
import unnamed.EditSessionManager;
import unnamed.FontDownloadManager;
import unnamed.ResourceManager;

/** Captions, opened as the home screen's route 209 opens them, with the materials stand-in up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProEditZongYiActivityTest {
    /**
     * Gives each test its own folder, deleted after the test, which startServer fills with the
     * served materials.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown, so every test gets a freshly served copy of the
     * data.
     */
    private TestMaterials server;

    /** Fresh managers, and the stand-in serving the test data plus a font the runtime carries. */
    static TestMaterials startServer(TemporaryFolder tmp) throws Exception {
        // Resetting first keeps caption infos, downloaded fonts and session state from an earlier
        // test out of this one's results.
        TestMaterials.resetSingletons(ResourceManager.class, EditSessionManager.class, TZiMuInfoManager.class,
                FontTextManager.class, TCustomFontManager.class, FontDownloadManager.class);
        File data = TestMaterials.copy(tmp);
        // Files.copy does not create parent directories, so fonts must exist before the copy
        // below.
        new File(data, "fonts").mkdirs();
        // The font comes from the test classpath; if the resource is absent, in is null and
        // Files.copy throws, failing setup rather than a later font test.
        try (InputStream in = ProEditZongYiActivityTest.class.getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
            // Stored under the name Clock.ttf, which the font download tests fetch from the
            // server; Files.copy without options fails if that file already exists.
            Files.copy(in, new File(data, "fonts/Clock.ttf").toPath());
        }
        return TestMaterials.serve(data);
    }

    static Uri makePhoto() throws Exception {
        // A flat mid-grey 400x300 image, so the yellow and blue caption bands stand out clearly in
        // pixel checks and the exported width can be asserted as 400.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(128, 128, 128));
        File file = new File(CalmedexApplication.appContext.getCacheDir(), "caption.jpg");
        // The returned Uri points at the path BitmapFileSaver.save reports, not necessarily the
        // requested file name.
        return Uri.fromFile(new File(BitmapFileSaver.save(file.getAbsolutePath(), photo)));
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 10 ms apart with no MOVE, so the view treats it as a tap
        // rather than a drag; dispatchTouchEvent passes through the view's listeners as real input
        // would.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Before
    public void setUp() throws Exception {
        server = startServer(tmp);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ProEditZongYiActivity openFromHome() throws Exception {
        Intent intent = new Intent(CalmedexApplication.appContext, ProEditZongYiActivity.class);
        // The direct share extra makes accept start the share screen;
        // captionsWithoutShareSaveATemporaryFileForTheHub leaves it out and gets the editing hub
        // instead.
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", makePhoto().toString());
        intent.putExtra(ProEditZongYiActivity.directShareExtra, true);
        // setup() runs create, start and resume before the waits below.
        final ProEditZongYiActivity a = Robolectric.buildActivity(ProEditZongYiActivity.class, intent).setup().get();
        // Both the compose view and the cached library JSON arrive asynchronously, so the test
        // polls for them instead of checking once.
        await(() -> a.composeView != null && CalmedexApplication.jsonCache.get("json_zimuLibrary") != null);
        // after the add button's pulse the library opens by itself
        idleFor(1200);
        // If the delayed auto-open changes timing, this is the assertion that fails first.
        assertEquals(View.VISIBLE, a.libraryView.getVisibility());
        return a;
    }

    /** Opens the library on the named group and picks its caption at the position. */
    private static void pick(ProEditZongYiActivity a, String group, int position) {
        // Picking a caption closes the library, as twoLocalCaptionsOneEditedThenShared asserts, so
        // the add button is clicked on every pick to reopen it.
        a.findViewById(R.id.btn_add).performClick();
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.zimu_tabs);
        // Tabs are matched by their visible text; if no tab matches, the current tab stays
        // selected and the pick comes from it.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((Button) tabs.getChildAt(i)).getText().toString().equals(group)) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The grid is taken as the first child of the zimu_grid container.
        GridView grid = (GridView) ((ViewGroup) a.findViewById(R.id.zimu_grid)).getChildAt(0);
        // A null view is passed, with the position reused as the row id.
        grid.performItemClick(null, position, position);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void twoLocalCaptionsOneEditedThenShared() throws Exception {
        final ProEditZongYiActivity a = openFromHome();
        pick(a, "Mine", 0);
        // Lets posted work from the first pick run before the library is reopened for the second.
        idleFor(400);
        pick(a, "Mine", 1);
        idleFor(400);
        assertEquals(View.INVISIBLE, a.libraryView.getVisibility());
        TZiMuComposeView compose = a.composeView;
        assertEquals(2, compose.getItems().size());

        // a tap on the second caption's first label opens the input on its text
        TZiMuComposeView.ZiMuItem second = compose.getItems().get(1);
        RectF r = second.rect;
        // With y at a quarter of the height from the top, a rect spanning 100 to 180 is tapped at
        // y = 120, inside its upper part.
        tap(compose, r.centerX(), r.top + r.height() * 0.25f);
        assertEquals(View.VISIBLE, a.textInputView.getVisibility());
        // TODAY is the second caption's default text as served.
        assertEquals("TODAY", a.textInputView.getEditText().getText().toString());
        a.textInputView.getEditText().setText("HELLO");
        a.textInputView.findViewById(R.id.input_done).performClick();
        // Confirming writes the edited text back into the caption item itself.
        assertEquals("HELLO", second.texts[0]);

        a.findViewById(R.id.proedit_action_accept).performClick();
        final Intent[] share = new Intent[1];
        // The share screen starts only after the image is saved, so the test polls for the started
        // intent.
        await(() -> (share[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(NewPhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap result = BitmapFactory.decodeFile(Uri.parse(share[0].getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        assertNotNull(result);
        // A width of 400 shows the export uses the photo's own size, not the on-screen view size.
        assertEquals(400, result.getWidth());
        // each caption's band shows in the JPEG where it was placed, at the photo's scale
        float s = a.scaleFactor;
        int yellow = result.getPixel((int) ((compose.getItems().get(0).rect.left + 3) * s), (int) ((compose.getItems().get(0).rect.top + 3) * s));
        int blue = result.getPixel((int) ((r.left + 3) * s), (int) ((r.top + 3) * s));
        // The loose colour thresholds leave room for JPEG compression shifting channel values.
        assertTrue(Color.red(yellow) > 200 && Color.blue(yellow) < 80);
        assertTrue(Color.blue(blue) > 180 && Color.red(blue) < 80);
    }

    @Test
    public void onlineCaptionsMissingFontIsDownloadedAndUsed() throws Exception {
        final ProEditZongYiActivity a = openFromHome();
        pick(a, "Show", 0);
        // Online captions are added after their data loads, so the item count is polled.
        await(() -> a.composeView.getItems().size() == 1);
        final TZiMuComposeView.ZiMuItem item = a.composeView.getItems().get(0);
        assertEquals(601, item.info.resId);
        assertTrue(TZiMuInfoManager.getInstance().isInfoExistById(601));
        // No typeface yet, because the caption's font is not installed.
        assertEquals(null, item.typeface);

        tap(a.composeView, item.rect.centerX(), item.rect.centerY());
        // A tap on a caption whose font is missing shows the download tip instead of the text
        // input.
        assertEquals(View.VISIBLE, a.fontDownloadTipView.getVisibility());
        assertEquals(View.INVISIBLE, a.textInputView.getVisibility());
        a.fontDownloadTipView.findViewById(R.id.tip_download).performClick();
        // The download finishes asynchronously, and the item only gets its typeface once it does.
        await(() -> item.typeface != null);
        assertTrue(TCustomFontManager.getInstance().isFontExsitByFontInfo(item.info.fontInfo));

        // with its font present, the label opens for editing
        tap(a.composeView, item.rect.centerX(), item.rect.centerY());
        assertEquals(View.VISIBLE, a.textInputView.getVisibility());
        // 12:30 is this online caption's default label text.
        assertEquals("12:30", a.textInputView.getEditText().getText().toString());
    }
}
