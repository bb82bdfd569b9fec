/*
 * Drives the word-in-word editor from start to finish under Robolectric with native graphics. A
 * generated photo in one colour goes in by file Uri through the launch intent. The test then picks
 * two filter styles, edits the big and small words, and sets the small word's alpha and colour
 * before accepting. Each step that finishes later is waited on with await, which idles the main
 * looper between polls. The final check decodes the saved image named in the share intent and
 * counts pixels that differ from the blurred preview, to show the words were drawn in.
 */
package com.brinedor.wiw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BitmapFileSaver;
import unnamed.ColorPalette;

/** Word-in-word, opened as the editor picker opens it for route 210. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TWiwActivityTest {

    /**
     * Builds a 320x240 bitmap filled with one colour and saves it in the app cache dir; the Uri
     * points at whatever path BitmapFileSaver.save returns. The single colour is what lets the
     * last check treat any strongly differing pixel as drawn text.
     */
    static Uri makePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 90));
        File file = new File(CalmedexApplication.appContext.getCacheDir(), "wiw.jpg");
        return Uri.fromFile(new File(BitmapFileSaver.save(file.getAbsolutePath(), photo)));
    }

    /**
     * Polls the condition for up to 10 seconds. Between tries it runs posted main-looper work and
     * sleeps 20 ms so background threads can finish. Once the deadline passes, assertTrue fails
     * the test with "timed out".
     */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Assumes the preview's drawable is a BitmapDrawable; the waits below compare the identity of
     * the Bitmap it returns.
     */
    private static Bitmap shown(TWiwActivity a) {
        return ((BitmapDrawable) a.previewImage.getDrawable()).getBitmap();
    }

    /**
     * Sends a down and then an up at the same view-local point, 10 ms apart, so the view sees one
     * tap.
     */
    private static void tap(android.view.View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void twoStylesTextAlphaColourThenShare() throws Exception {
        Intent intent = new Intent(CalmedexApplication.appContext, TWiwActivity.class);
        intent.putExtra("ISDIRECTTOSAVE", true);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURISTRING", makePhoto().toString());
        intent.putExtra("DIRECT_SHARE", true);
        final TWiwActivity a = Robolectric.buildActivity(TWiwActivity.class, intent).setup().get();
        // The text view may still be null right after setup, and every later step uses it, so wait
        // for it first.
        await(() -> a.textCenterView != null);

        // two styles: a beauty look, then the blur
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.filter_scroll_view)).getChildAt(0);
        // The style strip is expected to hold ten entries.
        assertEquals(10, strip.getChildCount());
        final Bitmap photo = shown(a);
        strip.getChildAt(1).performClick();
        // Waits for a different Bitmap object rather than for different pixels, so this relies on
        // each applied style putting in a fresh bitmap; pixel (10,10) then shows that the look
        // changed the colour.
        await(() -> shown(a) != photo);
        final Bitmap look = shown(a);
        assertTrue(look.getPixel(10, 10) != photo.getPixel(10, 10));
        strip.getChildAt(0).performClick();
        await(() -> shown(a) != look);
        assertTrue(strip.getChildAt(0).findViewById(R.id.item_bg).getVisibility() == android.view.View.VISIBLE);

        // the big word: the first tap opens the phrases, the second the input, limited to 4
        a.findViewById(R.id.btn_edit_big).performClick();
        a.findViewById(R.id.btn_edit_big).performClick();
        a.iTextInput.getEditText().setText("ABCDEFG");
        // The input caps the big word at four characters, so the seven typed letters come back as
        // ABCD.
        assertEquals("ABCD", a.iTextInput.getEditText().getText().toString());
        a.iTextInput.findViewById(R.id.input_done).performClick();

        a.findViewById(R.id.btn_edit_small).performClick();
        a.iTextInput.getEditText().setText("a small phrase");
        assertEquals("a small phrase", a.iTextInput.getEditText().getText().toString());
        a.iTextInput.findViewById(R.id.input_done).performClick();

        a.alphaSeekBar.setProgress(100);
        // A seek bar progress of 100 is expected to arrive unchanged as the small word's alpha.
        assertEquals(100, a.textCenterView.getsmallTextItem().alpha);

        // the keyboard's height lays out the colour grid; the first swatch of the second row
        a.setBottomMargin(400);
        // Idling lets the layout pass set the grid's height from the 400 margin before that height
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The grid is four rows tall, so row is one row's height. Tapping at (2, row + 2) hits the
        // first swatch of row two, which the test maps to palette index 64 / 4 = 16.
        int row = a.multyColorView.getLayoutParams().height / 4, col = 64 / 4;
        tap(a.multyColorView, 2, row + 2);
        int chosen = ColorPalette.createDefaultColors().get(col).getColor();
        assertEquals(chosen, a.textCenterView.getsmallTextItem().color);

        // a frame on screen: the text view measures its words when it draws
        android.view.View decor = a.getWindow().getDecorView();
        // Only the side effect of drawing matters here; the bitmap is sized to the decor view and
        // then discarded.
        decor.draw(new android.graphics.Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        a.findViewById(R.id.proedit_action_accept).performClick();
        final Intent[] share = new Intent[1];
        // The lambda can't assign a local variable, so the started intent is caught in a
        // one-element array while polling.
        await(() -> (share[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(NewPhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        // The share intent carries the saved file as a Uri string; its path leads to the image,
        // whose width must still be the photo's 320.
        File saved = new File(Uri.parse(share[0].getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        Bitmap result = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertNotNull(result);
        assertEquals(320, result.getWidth());
        // the blurred photo is one colour; the words leave many pixels that aren't
        Bitmap blurred = shown(a);
        int changed = 0;
        // Samples every second pixel in each direction, 160 x 120 = 19,200 points. A green
        // difference over 40 from the blurred preview counts as text, and more than 100 such
        // points passes.
        for (int y = 0; y < 240; y += 2) {
            for (int x = 0; x < 320; x += 2) {
                if (Math.abs(Color.green(result.getPixel(x, y)) - Color.green(blurred.getPixel(x, y))) > 40) {
                    changed++;
                }
            }
        }
        assertTrue("text drawn: " + changed, changed > 100);
    }
}
