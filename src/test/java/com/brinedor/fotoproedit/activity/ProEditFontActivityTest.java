/*
 * Tests the styled-text editor end to end, launched with a direct-save-and-share intent. It sets
 * text through the input panel, fetches a background from the online grid and picks it from the
 * local grid, chooses a bubble and a colour, then accepts. The shared file is decoded: its corners
 * must still match the photo, and its middle band must hold changed pixels and red text. The
 * server comes from ProEditZongYiActivityTest.startServer and the waiting from
 * ProEditBorderActivityTest.await.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brinedor.fotoproedit.activity.font.FontTextManager;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.stub.TestMaterials;

import java.io.File;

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

/** Styled text, opened as the home screen's route 206 opens it, with the materials stand-in up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProEditFontActivityTest {
    /**
     * A flat blue photo, so that any pixel far from this colour was drawn by the editor.
     */
    private static final int PHOTO = Color.rgb(20, 60, 220);
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestMaterials server;

    @Before
    public void setUp() throws Exception {
        // The server is set up in the temporary folder and stopped after each test.
        server = ProEditZongYiActivityTest.startServer(tmp);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void textWithBackgroundBubbleAndColourIsShared() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(CalmedexApplication.appContext.getCacheDir(), "font.jpg");
        Intent intent = new Intent(CalmedexApplication.appContext, ProEditFontActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        // The key here is KIMAGEURL, and the photo is saved as font.jpg in the cache directory.
        intent.putExtra("KIMAGEURL", Uri.fromFile(new File(BitmapFileSaver.save(file.getAbsolutePath(), photo))).toString());
        intent.putExtra(ProEditFontActivity.directShareExtra, true);
        final ProEditFontActivity a = Robolectric.buildActivity(ProEditFontActivity.class, intent).setup().get();
        // The compose view is taken as the first child of font_container, and the wait is for its
        // photo to be loaded.
        final ProEditFontActivity.TextComposeView compose = (ProEditFontActivity.TextComposeView) ((ViewGroup) a.findViewById(R.id.font_container)).getChildAt(0);
        await(() -> compose.photo != null);
        View decor = a.getWindow().getDecorView();
        // One full draw of the window into a throwaway bitmap of the window's size runs before the
        // first tap.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

        // the text: a tap on the label, then the input
        ProEditZongYiActivityTest.tap(compose, compose.getWidth() / 2f, compose.getHeight() / 2f);
        View input = a.findViewById(R.id.custom_text_input_view);
        // The tap at the compose view's centre must open the text input.
        assertEquals(View.VISIBLE, input.getVisibility());
        ((android.widget.EditText) input.findViewById(R.id.input_text)).setText("Hi there");
        input.findViewById(R.id.input_done).performClick();
        assertEquals("Hi there", compose.label.textStr);

        // a background from the online library, then picked among the local ones
        a.findViewById(R.id.mBtnMore).performClick();
        final GridView online = (GridView) a.findViewById(R.id.monlineGirdview);
        // The online grid must list exactly one item. After its download, id 701 must be among the
        // manager's background ids and the online grid must be empty.
        await(() -> online.getAdapter().getCount() == 1);
        online.performItemClick(null, 0, 0);
        await(() -> FontTextManager.instance().getAllBgId().contains(701) && online.getAdapter().getCount() == 0);
        a.findViewById(R.id.mBtnBack).performClick();
        GridView local = (GridView) a.findViewById(R.id.mbggridview);
        // Two local backgrounds are expected, and position 1 must be the one whose path ends in
        // bg.png.
        assertEquals(2, local.getAdapter().getCount());
        local.performItemClick(null, 1, 1);
        assertTrue(compose.label.backgrImageStr.endsWith("bg.png"));

        ((ViewGroup) a.findViewById(R.id.font_bubble_bar)).getChildAt(1).performClick();
        ((ViewGroup) a.findViewById(R.id.font_style_bar)).getChildAt(2).performClick();
        // Child 1 of the bubble bar and child 2 of the style bar are tapped by index; only the
        // resulting red text colour is asserted.
        assertEquals(Color.RED, compose.label.textColor);

        a.findViewById(R.id.proedit_action_accept).performClick();
        final Intent[] share = new Intent[1];
        await(() -> (share[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(NewPhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap result = BitmapFactory.decodeFile(Uri.parse(share[0].getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        assertNotNull(result);
        // outside the label the photo is as it was; inside, the bubble and red text
        assertTrue(near(result.getPixel(10, 10), PHOTO));
        assertTrue(near(result.getPixel(390, 290), PHOTO));
        int red = 0, changed = 0;
        // The scanned band is x 60 to 339 and y 105 to 179 of the 400 x 300 result, 280 x 75 =
        // 21000 pixels, so more than 10000 changed pixels means about half the band differs from
        // the photo.
        for (int y = (int) (300 * 0.35f); y < 300 * 0.6f; y++) {
            for (int x = (int) (400 * 0.15f); x < 400 * 0.85f; x++) {
                int c = result.getPixel(x, y);
                changed += near(c, PHOTO) ? 0 : 1;
                // A pixel counts as red when its red channel is above 180 and both green and blue
                // are below 90.
                red += Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90 ? 1 : 0;
            }
        }
        assertTrue("label drawn: " + changed, changed > 10000);
        assertTrue("red text: " + red, red > 50);
    }

    /**
     * The tolerance is 30 per channel: rgb(20,60,220) is near rgb(49,89,191) but not near
     * rgb(50,60,220).
     */
    private static boolean near(int c, int d) {
        return Math.abs(Color.red(c) - Color.red(d)) < 30 && Math.abs(Color.green(c) - Color.green(d)) < 30
                && Math.abs(Color.blue(c) - Color.blue(d)) < 30;
    }
}
