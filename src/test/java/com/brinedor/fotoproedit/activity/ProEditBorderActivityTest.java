/*
 * Tests the single-border editor and its render task in Robolectric with native graphics. One
 * launch applies a border named by id in the intent, saves the framed photo and hands it to the
 * share screen; the other runs the render task directly on a border that has only one corner
 * piece. Both tests derive the expected sizes from the border's inner widths, scaled to a
 * 2048-unit frame that the 400-pixel photo fills. await and makePhoto are static so other test
 * classes reuse them.
 */
package com.brinedor.fotoproedit.activity;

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
import android.os.Looper;
import android.widget.ImageView;

import com.calmedex.ResourceOnlineLibrary.border.TBorderRes;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BitmapFileSaver;
import unnamed.ResourceManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProEditBorderActivityTest {

    /**
     * Polls for up to 10 seconds of wall time; idle() runs only tasks already due and does not
     * move the looper clock, so delayed posts need an explicit idleFor from the caller, as the
     * first test does.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A photo file the home screen would hand over. */
    static Uri makePhoto(int w, int h) throws Exception {
        // Each call writes over the same photo.jpg in the cache directory.
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(CalmedexApplication.appContext.getCacheDir(), "photo.jpg");
        return Uri.fromFile(new File(BitmapFileSaver.save(file.getAbsolutePath(), photo)));
    }

    @Test
    public void webBorderIsAppliedAndTheFramedPhotoIsSavedAndShared() throws Exception {
        Uri photo = makePhoto(400, 300);
        Intent intent = new Intent(CalmedexApplication.appContext, ProEditBorderActivity.class);
        intent.putExtra("webBorderResId", 19);
        intent.putExtra(ProEditBorderActivity.directShareKey, true);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", photo.toString());
        // The launch intent names border 19, asks for a direct save and share, and passes the
        // photo Uri as a string under KIMAGEURI.
        final ProEditBorderActivity activity = Robolectric.buildActivity(ProEditBorderActivity.class, intent).setup().get();
        final ImageView display = (ImageView) activity.findViewById(R.id.img_display);
        await(() -> display.getDrawable() != null);

        // the web border is applied 100 ms after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // A displayed bitmap wider than the 400-pixel photo means the border result has replaced
        // it.
        await(() -> ((BitmapDrawable) display.getDrawable()).getBitmap().getWidth() > 400);

        activity.findViewById(R.id.proedit_action_accept).performClick();
        final Intent[] share = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, because
        // getNextStartedActivity takes it off the queue and it cannot be fetched again.
        await(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(NewPhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        Uri saved = Uri.parse(share[0].getStringExtra("PhotoShareActivity_ToShareImageUri"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(saved.getPath()).toPath());
        Bitmap framed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(framed);

        // border 19 has 36-unit margins on a 2048 frame that the photo fills on its wider side
        TBorderRes border = ResourceManager.getInstance().getBorderManager().getInfoByResId(19);
        // Worked example: if the two inner widths summed to 48, scale would be 2000 / 400 = 5, and
        // a 36-unit margin would become 7 pixels after the int cast. A zero margin would make the
        // size checks prove nothing, hence the assertTrue.
        float scale = (2048f - border.getInnerPx() - border.getInnerPx2()) / 400f;
        int margin = (int) (36 / scale);
        assertTrue(margin > 0);
        assertEquals(400 + 2 * margin, framed.getWidth());
        assertEquals(300 + 2 * margin, framed.getHeight());
        // the frame is drawn from the border's pieces, not left as the photo
        assertTrue(framed.getPixel(1, framed.getHeight() / 2) != framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
    }

    @Test
    public void borderWithAMissingPieceGivesThePhotoWithPlainMargins() throws Exception {
        // Only the left-top corner piece is set; an asset path and four inner sizes of 100 are all
        // this border carries.
        TBorderRes border = new TBorderRes();
        border.setResType(com.calmedex.model.res.EResType.ASSET);
        border.setLeftTopCornorUri("border/border19/l-t.png");
        border.setInnerPx(100);
        border.setInnerPx2(100);
        border.setInnerPy(100);
        border.setInnerPy2(100);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        final Bitmap[] result = new Bitmap[1];
        unnamed.BorderRenderTask task = new unnamed.BorderRenderTask();
        // init, setListener and execute run in that order, and the listener only stores the bitmap
        // so that the wait can see it.
        task.init(CalmedexApplication.appContext, photo, border);
        task.setListener(new unnamed.BorderRenderTask.BorderRenderListener() {
            @Override
            public void onRendered(Bitmap bitmap) {
                result[0] = bitmap;
            }
        });
        task.execute();
        await(() -> result[0] != null);
        // scale 1848/400 = 4.62: 100-unit margins are 21 px of the photo's
        assertEquals(400 + 2 * 21, result[0].getWidth());
        // (221, 171) is the photo centre moved right and down by the 21-pixel margin; (5, 150)
        // lies in the left margin and must not be the photo's red.
        assertEquals(Color.RED, result[0].getPixel(21 + 200, 21 + 150));
        assertTrue(result[0].getPixel(5, 150) != Color.RED);
    }
}
