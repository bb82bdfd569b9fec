/*
 * Saves a 64×48 bitmap through FileSaver and checks that the file lies directly in the save path,
 * starts with the JPEG start-of-image bytes 0xFF 0xD8, and decodes back to the same width.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileSaverTest {

    @Test
    public void writesAJpegUnderTheSavePath() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        File file = FileSaver.saveBitmap(bitmap);

        assertNotNull(file);
        assertEquals(new File(FileSaver.getSavePath()), file.getParentFile());
        FileInputStream in = new FileInputStream(file);
        // Only the first two bytes are read; they are the marker that begins every JPEG stream.
        int b0 = in.read(), b1 = in.read();
        in.close();
        assertEquals(0xFF, b0);
        assertEquals(0xD8, b1);
        assertEquals(64, BitmapConfigHelper.decodeFile(file.getPath(), 0, 0).getWidth());
    }
}
