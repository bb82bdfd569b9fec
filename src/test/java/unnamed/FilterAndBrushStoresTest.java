/*
 * Checks that downloaded mosaic brushes and filters survive their managers being rebuilt. The
 * tests bring this about by clearing each manager's static singleton field through reflection, so
 * the next getInstance call has to read what was stored. The brush test also plants hand-written
 * archive contents to see how loading treats an entry with an empty icon and text that is not
 * JSON. The filter test then renders with the reloaded filter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.brinedor.fotoproedit.activity.mosaic.TMosaicFileManager;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicResInfo;
import com.calmedex.ResourceOnlineLibrary.filter.TCommonFilterInfo;
import com.calmedex.ResourceOnlineLibrary.filter.TFilterGroup;
import com.calmedex.piprender.renderengine.filters.BlendMode;
import com.calmedex.piprender.renderengine.filters.ImageFilterFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloaded brushes and filters outlive the app: saved, loaded back, and usable again. */
@RunWith(RobolectricTestRunner.class)
public class FilterAndBrushStoresTest {

    /**
     * Passing null as the target makes Field.set write the static field; setAccessible lets this
     * reach private fields.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Points the brush manager at a new ObjectCache named mosaic and drops its singleton, so the
     * test knows which cache path holds the archive.
     */
    private static ObjectCache freshBrushStore() throws Exception {
        ObjectCache cache = new ObjectCache(RuntimeEnvironment.getApplication(), "mosaic");
        setStatic(TMosaicFileManager.class, "mMosaicCache", cache);
        setStatic(TMosaicFileManager.class, "instance", null);
        return cache;
    }

    @Test
    public void downloadedBrushIsArchivedAndLoadedBackWhileBrokenEntriesAndArchivesGo() throws Exception {
        ObjectCache cache = freshBrushStore();
        TMosaicResInfo brush = new TMosaicResInfo();
        brush.resId = 7001;
        brush.icon = "/brushes/7001/icon.png";
        brush.mSrcPath = "/brushes/7001/brush.png";
        brush.mPaintMode = TMosaicResInfo.MosaicMode.Mosaic_Image;
        TMosaicFileManager.getInstance().addNewInfo(brush);
        File archive = new File(cache.getCachePath(), TMosaicFileManager.ARCHIVEFILENAME);
        // The archive appears asynchronously, so the loop drains the main looper and sleeps until
        // the file exists or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!archive.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(archive.exists());

        // Dropping the singleton again makes the lookup below come from the archive on disk, not
        // from the instance that added the brush.
        setStatic(TMosaicFileManager.class, "instance", null);
        TMosaicResInfo loaded = TMosaicFileManager.getInstance().getInfoByResId(7001);
        assertNotNull(loaded);
        assertEquals(TMosaicResInfo.MosaicMode.Mosaic_Image, loaded.mPaintMode);
        assertEquals(brush.mSrcPath, loaded.mSrcPath);

        // Overwrites the archive with raw JSON in which entry 7002 has an icon and entry 7003 has
        // an empty one; only 7002 is expected to load.
        cache.writeObject(TMosaicFileManager.ARCHIVEFILENAME,
                "[{\"resId\":7002,\"icon\":\"/a.png\"},{\"resId\":7003,\"icon\":\"\"}]", new CacheSerializer());
        setStatic(TMosaicFileManager.class, "instance", null);
        assertNotNull(TMosaicFileManager.getInstance().getInfoByResId(7002));
        assertNull("an entry without icon is dropped", TMosaicFileManager.getInstance().getInfoByResId(7003));

        // Text that does not parse as JSON must leave the manager with no entries and must delete
        // the archive file.
        cache.writeObject(TMosaicFileManager.ARCHIVEFILENAME, "not json", new CacheSerializer());
        setStatic(TMosaicFileManager.class, "instance", null);
        assertTrue(TMosaicFileManager.getInstance().getOnlineInfoArray().isEmpty());
        assertFalse("a broken archive is removed", archive.exists());
    }

    @Test
    public void downloadedFilterIsSavedAndRenderableAfterReload() throws Exception {
        setStatic(CommonFilterManager.class, "instance", null);
        TCommonFilterInfo filter = new TCommonFilterInfo();
        filter.resId = 9001;
        filter.name = filter.filterName = "TestTone";
        filter.group = TFilterGroup.kART;
        FilterStep step = new FilterStep();
        step.type = ImageFilterFactory.TYPE.EXBLEND;
        // The blend mode is stored as its ordinal in string form, and the color as the decimal
        // string of the int.
        step.params.put("blendModeStr", String.valueOf(BlendMode.MULTIPLY.ordinal()));
        step.params.put("blendColorStr", String.valueOf(0xFF3366FF));
        step.params.put("opacityStr", "1.0");
        filter.parameters = new ArrayList<FilterStep>();
        filter.parameters.add(step);
        CommonFilterManager.getInstance().addDownloadedFilter(filter);

        ImageFilterFactory.registerFilter("TestTone", null);
        // Rebuilding the manager here checks that resId 9001 and the name were stored, not only
        // held in memory.
        setStatic(CommonFilterManager.class, "instance", null);
        assertTrue(CommonFilterManager.getInstance().hasFilterResId(9001));
        assertTrue(CommonFilterManager.getInstance().getmKeyOderArray().contains("TestTone"));

        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        Bitmap out = ImageFilterFactory.processImage(RuntimeEnvironment.getApplication(), white, "TestTone");
        // Multiply on a white pixel gives back the blend color, and at opacity 1.0 none of the
        // original shows through, so the pixel should equal 0xFF3366FF.
        assertEquals(0xFF3366FF, out.getPixel(1, 1));
    }
}
