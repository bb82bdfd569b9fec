/*
 * Drives the two cross-dress editors, MCrazyCrossBeautyActivity and CrazyCrossDressDizzyActivity,
 * with Robolectric on a plain 400×400 skin-coloured bitmap, each started with camera-style intent
 * extras. Before each test, install copies a group list and one look's conf.json into the category
 * manager's save path, so that look is present on disk. Every editor is opened through
 * placeEyesByHand, which answers the no-face dialog and confirms the hand-placed eyes before any
 * pixel is read. Tests then sample fixed pixels of the shown bitmap or of the saved file. They
 * compare these with SKIN, with earlier copies, or with the far and magenta checks, while settle
 * and waitFor pump the main looper between steps.
 */
package com.brinedor.makeup.MakeUpCrazyCrossDress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brinedor.makeup.Dizzy.CrazyCrossDressDizzyActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import unnamed.BeautyEngine;
import unnamed.MakeUpCategoryManager;
import unnamed.RateUnlockHelper;

/** The two cross-dress editors, started as the camera starts them, on a photo with no face found. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossDressEditorsTest {
    /**
     * SKIN fills the whole photo, so any pixel that differs from it was painted by the editor; the
     * corner (5, 5) is expected to stay SKIN.
     */
    static final int SKIN = Color.rgb(200, 160, 130);
    private Bitmap photo;

    /** An installed look: GroupsInfo.json and look star1 of group 20 as a download leaves them. */
    @Before
    public void install() throws Exception {
        // The next line joins this path to "20/star1" with plain string concatenation, which
        // assumes the path ends with a separator; the new File(save, ...) form below needs none.
        String save = MakeUpCategoryManager.getInstance().getSavePath();
        new File(save + "20/star1").mkdirs();
        // REPLACE_EXISTING lets this copy run before every test even when an earlier test left the
        // files in place.
        Files.copy(new File("src/test/resources/materials/material/caizhuang/getMaterialList/index.json").toPath(),
                new File(save, "GroupsInfo.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("src/test/resources/materials/packs/crazy_star1/conf.json").toPath(),
                new File(save + "20/star1/conf.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A fresh bitmap per test, so pixels painted in one test cannot carry into the next.
        photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SKIN);
    }

    /**
     * Up to 300 rounds: each advances the main looper's clock by 100 ms and runs what falls due,
     * checks the condition, then sleeps 20 ms so background threads can move on. That allows about
     * 30 s of looper time, and at least 6 s of wall time, before the AssertionError.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Has no end condition: eight rounds of a 30 ms sleep and a 400 ms looper advance give 3.2 s
     * of looper time for work that leaves no visible sign of finishing.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        }
    }

    /**
     * Assumes the touch image view holds a BitmapDrawable, or the cast throws. The bitmap returned
     * is the live one, so tests copy it when they need a state from before a later edit.
     */
    static Bitmap shown(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageview_touch)).getDrawable()).getBitmap();
    }

    /** The no-face dialog, then the eyes placed by hand where the finder puts them. */
    static void placeEyesByHand(Activity a) throws Exception {
        // Waits for the no-face dialog, because it appears only after the editor has looked for a
        // face.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        // Runs the work posted by the dialog click, so the eye-placement controls are in place
        // before btnsave is clicked to confirm them.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btnsave).performClick();
        settle();
    }

    private MCrazyCrossBeautyActivity openLook(Intent extra) throws Exception {
        // The engine gets the photo before the activity is built, so it is already there when
        // onCreate runs.
        BeautyEngine.getInstance().setSourceBitmap(photo, null, false, null);
        // The look named here, star1 of group 20, is the one install() puts on disk.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MCrazyCrossBeautyActivity.class)
                .putExtra("sorce_from_where", 1).putExtra("fromCamera", true)
                .putExtra("selectCrazyCrossName", "star1").putExtra("selectCrazyCrossGroupName", "20");
        // putExtras is applied after the defaults, so a test can replace a key or set it to null.
        if (extra != null) intent.putExtras(extra);
        // setup() takes the activity through create, start, resume and becoming visible.
        MCrazyCrossBeautyActivity a = Robolectric.buildActivity(MCrazyCrossBeautyActivity.class, intent).setup().get();
        placeEyesByHand(a);
        return a;
    }

    /**
     * setProgress does not act as a user drag, so the listener's onStopTrackingTouch is called by
     * hand to stand in for the end of a drag; settle then lets the re-render finish.
     */
    private static void drag(Activity a, int id, int progress) throws Exception {
        SeekBar bar = (SeekBar) a.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    /** Colours apart by more than JPEG noise. */
    private static boolean far(int a, int b) {
        // Adds the absolute red, green and blue differences and requires more than 40. For
        // example, SKIN (200,160,130) against (215,150,120) gives 15+10+10 = 35, which is not far.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 40;
    }

    private static boolean magenta(int c) {
        // Red and blue must both be above 200 and green below 90; SKIN fails on green (160).
        return Color.red(c) > 200 && Color.green(c) < 90 && Color.blue(c) > 200;
    }

    @Test
    public void lookOnFaceStrengthsThenSaveWithWatermarkAndShare() throws Exception {
        MCrazyCrossBeautyActivity a = openLook(null);
        Bitmap look = shown(a).copy(Bitmap.Config.ARGB_8888, false);
        // (200, 306) is where the lips fall with the eyes placed by hand; (5, 5) lies outside the
        // face.
        assertNotEquals("lips", SKIN, look.getPixel(200, 306));
        assertEquals("outside the face", SKIN, look.getPixel(5, 5));

        // Progress 20 on the first seek bar must change the lip pixel. The copy taken next is the
        // baseline for the second seek bar, whose move to 100 must change (200, 180).
        drag(a, R.id.seekbar_caizhuang, 20);
        Bitmap weaker = shown(a).copy(Bitmap.Config.ARGB_8888, false);
        assertNotEquals(look.getPixel(200, 306), weaker.getPixel(200, 306));
        drag(a, R.id.seekbar_dizhuang, 100);
        assertNotEquals("foundation", weaker.getPixel(200, 180), shown(a).getPixel(200, 180));

        // Coming from the camera with no output uri, btnnext saves the photo and starts
        // NewPhotoShareActivity with the saved file's uri.
        a.findViewById(R.id.btnnext).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        // far rather than exact inequality, since the saved file is decoded after compression.
        assertTrue(far(saved.getPixel(200, 306), SKIN));
        // Scans the lower-right block, x 250–399 and y 330–399, every second pixel, and stops at
        // the first magenta pixel found.
        boolean mark = false;
        for (int x = 250; x < 400 && !mark; x += 2)
            for (int y = 330; y < 400 && !mark; y += 2) mark = magenta(saved.getPixel(x, y));
        assertTrue("watermark", mark);
    }

    @Test
    public void outputUriGetsResultWithoutWatermark() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        // With activitycamera_threeuri set, the result is written to that file and the activity
        // finishes with code 1244 instead of starting the share screen.
        MCrazyCrossBeautyActivity a = openLook(new Intent().putExtra("activitycamera_threeuri", Uri.fromFile(out).toString()));
        a.findViewById(R.id.btnnext).performClick();
        waitFor(a::isFinishing);
        assertEquals(1244, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("save_three_success", false));
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertTrue(far(saved.getPixel(200, 306), SKIN));
        // The same block as the watermark scan, every fourth pixel; no pixel there may be magenta.
        for (int x = 250; x < 400; x += 4)
            for (int y = 330; y < 400; y += 4) assertTrue(!magenta(saved.getPixel(x, y)));
    }

    @Test
    public void withoutAChosenLookTheEditorOpensWithNoLook() throws Exception {
        // Both look keys are overwritten with null; the editor must stay open and leave the lips
        // at exactly SKIN.
        MCrazyCrossBeautyActivity a = openLook(new Intent().putExtra("selectCrazyCrossName", (String) null)
                .putExtra("selectCrazyCrossGroupName", (String) null));
        assertFalse(a.isFinishing());
        assertEquals("lips", SKIN, shown(a).getPixel(200, 306));
    }

    @Test
    public void partToggleRemovesOnlyThatPart() throws Exception {
        MCrazyCrossBeautyActivity a = openLook(null);
        Bitmap look = shown(a).copy(Bitmap.Config.ARGB_8888, false);
        ViewGroup menu = (ViewGroup) a.findViewById(R.id.viewpartselected);
        // Before the click, the lip toggle's visible icon is the "on" drawable.
        assertTrue("lips on", shows(a.findViewById(R.id.lip), R.drawable.gr_onoff_lip1));
        // Clicking the lip toggle removes only the lips: the lip pixel moves far from the look
        // while the brow pixel at (133, 120) stays exactly the same, and the icon switches to the
        // "off" drawable.
        a.findViewById(R.id.lip).performClick();
        settle();
        assertTrue(far(shown(a).getPixel(200, 306), look.getPixel(200, 306)));
        assertEquals("brows stay", look.getPixel(133, 120), shown(a).getPixel(133, 120));
        assertTrue(menu.getChildCount() > 0);
        assertTrue("lips off", shows(a.findViewById(R.id.lip), R.drawable.gr_onoff_lip));
    }

    /** Whether the visible icon of a part toggle is the given drawable. */
    private static boolean shows(View item, int drawable) {
        // Whichever of item_icon and item_icon1 is visible is the one compared. Only the centre
        // pixel of the shown bitmap and of the decoded resource is checked, so two drawables with
        // the same centre colour match.
        ImageView icon = (ImageView) item.findViewById(item.findViewById(R.id.item_icon).getVisibility() == View.VISIBLE
                ? R.id.item_icon : R.id.item_icon1);
        Bitmap shownIcon = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(item.getResources(), drawable);
        return shownIcon.getPixel(shownIcon.getWidth() / 2, shownIcon.getHeight() / 2) == expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
    }

    private CrazyCrossDressDizzyActivity openDizzy() throws Exception {
        // The dizzy editor takes its photo through setCameraBitmap rather than setSourceBitmap,
        // and opens look d2 of group 1.
        BeautyEngine.getInstance().setCameraBitmap(photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrazyCrossDressDizzyActivity.class)
                .putExtra("sorce_from_where", 1).putExtra("fromCamera", true)
                .putExtra("selectCrazyCrossName", "d2").putExtra("selectCrazyCrossGroupName", "1");
        CrazyCrossDressDizzyActivity a = Robolectric.buildActivity(CrazyCrossDressDizzyActivity.class, intent).setup().get();
        placeEyesByHand(a);
        return a;
    }

    @Test
    public void dizzyStylesChangeResultAndRateLockHolds() throws Exception {
        // Clearing the rated flag first makes the third style start locked, whatever earlier tests
        // did.
        RateUnlockHelper.clearRated();
        CrazyCrossDressDizzyActivity a = openDizzy();
        ViewGroup strip = (ViewGroup) a.findViewById(R.id.crazycrossdizzy);
        // The style strip must hold exactly three items; the first two are applied freely.
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(0).performClick();
        settle();
        Bitmap first = shown(a).copy(Bitmap.Config.ARGB_8888, false);
        // Each style must change the face centre (200, 200) and leave the corner at SKIN. The
        // second style must give a different centre than the first.
        assertNotEquals(SKIN, first.getPixel(200, 200));
        assertEquals(SKIN, first.getPixel(5, 5));
        strip.getChildAt(1).performClick();
        settle();
        assertNotEquals(first.getPixel(200, 200), shown(a).getPixel(200, 200));
        Bitmap second = shown(a).copy(Bitmap.Config.ARGB_8888, false);

        // item 5 needs a rating: it stays locked, badge on, until the dialog is answered
        assertEquals(android.view.View.VISIBLE, strip.getChildAt(2).findViewById(R.id.flag_five).getVisibility());
        // (no idling while its stars animate: the loop runs until a button ends it)
        strip.getChildAt(2).performClick();
        // The dialog is read straight after the click; while it shows, the image must keep the
        // second style's pixel.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(second.getPixel(200, 200), shown(a).getPixel(200, 200));
        rate.findViewById(R.id.btn_rate).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://"));
        assertTrue(RateUnlockHelper.isRated());
        // The strip is looked up again so the checks read the strip the activity shows after
        // rating; the badge must now be GONE and the third style must apply.
        strip = (ViewGroup) a.findViewById(R.id.crazycrossdizzy);
        assertEquals(android.view.View.GONE, strip.getChildAt(2).findViewById(R.id.flag_five).getVisibility());
        strip.getChildAt(2).performClick();
        settle();
        assertNotEquals(second.getPixel(200, 200), shown(a).getPixel(200, 200));
    }
}
