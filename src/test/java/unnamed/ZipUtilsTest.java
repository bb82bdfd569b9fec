/*
 * Checks that a zip built in memory, saved to disk with ZipUtils.saveBytesToFile and then expanded
 * with ZipUtils.unzip, puts its one entry back under the target folder with its bytes unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedPackUnzipsIntoFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("light_style_7/conf.json"));
        zip.write("{\"id\":7}".getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        // Closing writes the zip's central directory; calling toByteArray before this would give
        // an incomplete archive.
        zip.close();

        String zipPath = tmp.getRoot() + "/cache/light_style_7.zip";
        assertTrue(ZipUtils.saveBytesToFile(bytes.toByteArray(), zipPath));
        ZipUtils.unzip(new File(zipPath), tmp.getRoot() + "/cache");

        // The entry name kept its folder prefix, so unzip is expected to recreate light_style_7
        // beneath cache.
        File conf = new File(tmp.getRoot(), "cache/light_style_7/conf.json");
        assertEquals("{\"id\":7}", new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8));
    }
}
