/*
 * Runs ImageFilterFactory.processImage on small solid or striped bitmaps under Robolectric's
 * native graphics, then checks the colour each named filter produces at a middle pixel. It also
 * checks that BlendModeMapper turns every BlendMode ordinal back into its mode and maps an unknown
 * index to NORMAL.
 */
package com.calmedex.piprender.renderengine.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calmedex.imagelib.filter.TPipFilterManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BlendModeMapper;

/** The CPU forms of the filter steps the picture-in-picture filters are made of. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterFactoryTest {

    private static Bitmap solid(int color) {
        // A uniform 8x8 bitmap makes any pixel representative, so run reads (4, 4).
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int run(String filter, int color) {
        return ImageFilterFactory.processImage(RuntimeEnvironment.getApplication(), solid(color), filter).getPixel(4, 4);
    }

    @Test
    public void pipFiltersChangeColoursByTheirSteps() {
        new TPipFilterManger();
        int red = Color.rgb(220, 40, 40);

        Bitmap source = solid(red);
        Bitmap original = ImageFilterFactory.processImage(RuntimeEnvironment.getApplication(), source, "Original");
        // "Original" still returns a new bitmap, with the pixel unchanged.
        assertNotSame(source, original);
        assertEquals(red, original.getPixel(4, 4));

        int mono = run("Mono", red);
        assertEquals(Color.red(mono), Color.green(mono), 2);
        assertEquals(Color.green(mono), Color.blue(mono), 2);

        assertEquals(38, Color.red(run("Fade", Color.BLACK)), 2);
        assertEquals(230, Color.red(run("Fade", Color.WHITE)), 2);

        int sepia = run("Retro", Color.rgb(128, 128, 128));
        // On mid grey, a sepia result must order its channels red over green over blue.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));

        int warm = run("Warm", Color.rgb(128, 128, 128));
        assertTrue(Color.red(warm) > 128 && Color.blue(warm) < 128);

        int lomoDark = Color.green(run("Lomo", Color.rgb(60, 60, 60)));
        int lomoLight = Color.green(run("Lomo", Color.rgb(200, 200, 200)));
        // Lomo must push a dark grey (60) lower and a light grey (200) higher, a contrast increase
        // around the middle.
        assertTrue(lomoDark < 60 && lomoLight > 200);
    }

    @Test
    public void blurFlattensStripesAndKeepsTheMean() {
        Bitmap stripes = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        // Columns alternate black and white. A full blur averages them to about 127.5, hence green
        // near 128 within 4 and neighbouring columns within 2 of each other.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 16; y++) {
                stripes.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blurred = ImageFilterFactory.processImage(RuntimeEnvironment.getApplication(), stripes, "gaussianblur");
        int middle = blurred.getPixel(32, 8);
        assertEquals(128, Color.green(middle), 4);
        assertEquals(Color.green(middle), Color.green(blurred.getPixel(33, 8)), 2);
    }

    @Test
    public void blendModeOrdinalsReadBackThroughTheMapperIndex() {
        // parsers store BlendMode.ordinal(); the renderer reads it back with blendModeFromIndex
        for (BlendMode mode : BlendMode.values()) {
            assertEquals(mode, BlendModeMapper.blendModeFromIndex(mode.ordinal()));
        }
        // An index past the last constant, here 99, falls back to NORMAL.
        assertEquals(BlendMode.NORMAL, BlendModeMapper.blendModeFromIndex(99));
    }
}
