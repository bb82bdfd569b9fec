/*
 * Writes a byte array to a path, creating any missing parent folders, and unpacks a zip archive
 * entry by entry into a folder. writeBytesToFile and unzipFile only delegate to saveBytesToFile
 * and unzip, so each pair behaves identically.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Writes downloaded bytes to a file and unpacks zip files. */
public class ZipUtils {

    /**
     * Returns false for a null array or path and for any IOException while opening or writing; a
     * zero-length array still creates an empty file and returns true.
     */
    public static boolean saveBytesToFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeBytesToFile(byte[] data, String path) {
        return saveBytesToFile(data, path);
    }

    /** Unpacks zipFile into destDir. */
    public static void unzip(File zipFile, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        InputStream fin = new FileInputStream(zipFile);
        ZipInputStream zin = new ZipInputStream(fin);
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                String destPath = dest.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                // Each entry's name is resolved against the destination and must stay inside it:
                // with destDir /d an entry named "../x" resolves to /x, fails both tests and
                // aborts the whole unpack with an IOException, and the separator suffix keeps /dx
                // from passing as a child of /d.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside destination directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before its folder's entry, or with no folder entry at all,
                // so its parent folders are made here.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // zin.read returns -1 at the end of the current entry, not of the archive, so
                    // this loop copies exactly one entry.
                    while ((n = zin.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    public static void unzipFile(File zipFile, String destDir) throws IOException {
        unzip(zipFile, destDir);
    }
}
