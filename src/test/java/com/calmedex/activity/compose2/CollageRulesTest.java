/*
 * Robolectric tests of the rules behind the collage jobs: the layouts offered for each photo
 * count, hit testing, selection and dragging in FreeComposeView, the order of the style lists in
 * ResourceManager, and the watermark choice on the compose screen. The watermark test takes its
 * compose screen from ComposePhotoesActivity2Test.open and polls with that class's await helper.
 */
package com.calmedex.activity.compose2;

import static com.calmedex.activity.compose2.ComposePhotoesActivity2Test.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TFrameItemInfo;
import com.calmedex.model.res.TPhotoFreeComposeStyleInfo;
import com.calmedex.model.res.TPhotoFreeFrameLayoutInfo;
import com.calmedex.service.material.TComposeFreeStyleManager;
import com.calmedex.view.compose2.FreeComposeView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.FreeStyleInfoFactory;
import unnamed.ImageDownloader;
import unnamed.ResourceManager;

/** The rules the collage's jobs rest on: layouts per count, hit test and drag, style lists, watermark choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageRulesTest {

    /**
     * For every count from 1 to 9, each layout must have one frame per photo, and there must be
     * exactly 2 rect layouts and 3 other layouts. Every frame, rotated about its own centre, must
     * keep its centre strictly inside the 0 to 1 page. A count of 0 gives no layouts.
     */
    @Test
    public void everyCountGetsSquareAndRectLayoutsWithOnePlaceAPhotoInsideThePage() {
        TComposeFreeStyleManager manager = new TComposeFreeStyleManager();
        assertTrue(manager.getLayoutInfos(0).isEmpty());
        for (int count = 1; count <= 9; count++) {
            List<TPhotoFreeFrameLayoutInfo> layouts = manager.getLayoutInfos(count);
            int rect = 0;
            for (TPhotoFreeFrameLayoutInfo layout : layouts) {
                assertEquals(count, layout.frameItems.size());
                if (layout.isRect) rect++;
                for (TFrameItemInfo item : layout.frameItems) {
                    // mapRect gives the bounding box of the rotated frame. Rotating about the
                    // centre leaves the centre fixed, so the check amounts to a test of the
                    // frame's own centre; for example, a frame spanning 0.1 to 0.5 has centre 0.3
                    // at any angle.
                    RectF turned = new RectF(item.frame);
                    Matrix m = new Matrix();
                    m.setRotate(item.rotation, item.frame.centerX(), item.frame.centerY());
                    m.mapRect(turned);
                    assertTrue(count + " photos: a place leaves the page " + turned,
                            turned.centerX() > 0 && turned.centerX() < 1 && turned.centerY() > 0 && turned.centerY() < 1);
                }
            }
            assertEquals(2, rect);
            assertEquals(3, layouts.size() - rect);
            // the default of a type is the first of that shape, found in the list by its id
            assertEquals(1, FreeStyleInfoFactory.createLayoutInfo(TComposeFreeStyleManager.FreeComposeType.COMPOSE_11, count).resId);
            // For each count, COMPOSE_43 must pick resId 4, and that layout must be a rect layout.
            TPhotoFreeFrameLayoutInfo firstRect = FreeStyleInfoFactory.createLayoutInfo(TComposeFreeStyleManager.FreeComposeType.COMPOSE_43, count);
            assertTrue(firstRect.isRect);
            assertEquals(4, firstRect.resId);
        }
    }

    @Test
    public void tapSelectsTheTopPhotoDragMovesItAndANewLayoutDropsTheDrag() {
        FreeComposeView view = new FreeComposeView(CalmedexApplication.appContext, null);
        Bitmap a = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.setPhotos(Arrays.asList(a, b), Arrays.asList("a", "b"));
        // Lays out a 500x500 page. photoAt returns the index of the topmost photo under a point,
        // or -1 when no photo is there.
        view.setLayoutInfo(new TComposeFreeStyleManager().getLayoutInfos(2).get(2)); // cascade: b overlaps a
        view.layout(0, 0, 500, 500);
        // the middle of the page is in both photos: the one drawn last is hit
        assertEquals(1, view.photoAt(250, 250));
        assertEquals(0, view.photoAt(60, 60));
        // (5, 495), near the bottom left corner, lies in neither photo.
        assertEquals(-1, view.photoAt(5, 495));

        // A tap, down and up at one point, selects photo 0. A down at (60, 60) and a move to (10,
        // 400) then drag photo 0 by (-50, +340). After that, (15, 405) is inside photo 0 and (60,
        // 60) no longer is, while the selection stays on 0.
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        touch(view, MotionEvent.ACTION_UP, 60, 60);
        assertEquals(0, view.getSelectedIndex());
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        touch(view, MotionEvent.ACTION_MOVE, 10, 400);
        touch(view, MotionEvent.ACTION_UP, 10, 400);
        assertEquals(0, view.getSelectedIndex());
        assertEquals(0, view.photoAt(15, 405));
        assertEquals(-1, view.photoAt(60, 60));

        // swapPhotos exchanges both the bitmaps and their names in layer 0, so index 0 now holds
        // b.
        view.swapPhotos(0, 1);
        assertSame(b, view.getPhoto(0));
        assertEquals("b", view.getLayer(0).items.get(0));
        // Setting the same layout again puts the frames back and drops the drag: (60, 60) is in
        // photo 0 again.
        view.setLayoutInfo(view.getLayoutInfo());
        assertEquals(0, view.photoAt(60, 60));
        // A tap on an empty part of the page clears the selection to -1.
        touch(view, MotionEvent.ACTION_DOWN, 5, 495);
        touch(view, MotionEvent.ACTION_UP, 5, 495);
        assertEquals(-1, view.getSelectedIndex());
    }

    /**
     * Uses the current uptime as both the down time and the event time, with meta state 0.
     */
    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void styleListsPutDownloadsBeforeTheBundledStylesOfTheirShape() throws Exception {
        // Resets the ResourceManager singleton by reflection, so that both style managers are
        // rebuilt and no earlier test's downloads remain.
        java.lang.reflect.Field instance = ResourceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        List<TPhotoFreeComposeStyleInfo> free = ResourceManager.getInstance().getFreeComposeStyleManager().allItem();
        List<TPhotoFreeComposeStyleInfo> rect = ResourceManager.getInstance().getRectStyleManager().allItem();
        assertEquals(2, free.size());
        assertEquals(2, rect.size());
        // The rect list's first style must be flagged rect and the free list's first must not, so
        // each list holds only its own shape.
        assertTrue(rect.get(0).isRectBoolean && !free.get(0).isRectBoolean);
        assertNotNull(FreeComposeView.loadStyleBitmap(CalmedexApplication.appContext, free.get(0), free.get(0).backgroundImageURL));

        // A finished download with resId 77 must go first in the free list, typed NETWORK and
        // ahead of the bundled ASSET styles, while the rect list stays at 2.
        TPhotoFreeComposeStyleInfo downloaded = new TPhotoFreeComposeStyleInfo();
        downloaded.resId = 77;
        ResourceManager.getInstance().getFreeComposeStyleManager().filterDownloadFinished(downloaded);
        free = ResourceManager.getInstance().getFreeComposeStyleManager().allItem();
        assertEquals(77, free.get(0).resId);
        assertEquals(EResType.NETWORK, free.get(0).getResType());
        assertEquals(EResType.ASSET, free.get(1).getResType());
        assertEquals(3, free.size());
        assertEquals(2, ResourceManager.getInstance().getRectStyleManager().allItem().size());
    }

    @Test
    public void watermarkNoneRemovesItAndAMissingImageReportsNoBitmap() throws Exception {
        // Opens the watermark list and waits for its 3 rows, then picks row 2 and waits until a
        // watermark is set. Picking row 0 afterwards must clear the watermark to null.
        final ComposePhotoesActivity2 activity = ComposePhotoesActivity2Test.open();
        activity.findViewById(R.id.btn_compose_watermark).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.watermarkscrollview);
        await(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        await(() -> activity.composeView.getWatermark() != null);
        list.getChildAt(0).performClick();
        assertNull(activity.composeView.getWatermark());

        // Slot 0 holds the message from the data callback and slot 1 the bitmap or the string
        // none. The string lets await see that the bitmap callback ran even when the bitmap is
        // null.
        final Object[] result = new Object[2];
        // Loading watermark/none.png from assets must report a null bitmap while still giving a
        // message.
        new ImageDownloader(activity).loadImage(ImageDownloader.ASSET_PREFIX + "watermark/none.png", false, new ImageDownloader.DownloadCallback() {
            @Override
            public void onDataLoaded(byte[] imageData, String imageUri, String msg) {
                result[0] = msg;
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, String imageUri, String msg) {
                result[1] = bitmap == null ? "none" : bitmap;
            }
        });
        await(() -> result[1] != null);
        assertEquals("none", result[1]);
        assertNotNull(result[0]);
    }
}
