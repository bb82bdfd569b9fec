/*
 * Serves the picker tests as a media store. install writes count PNG files and registers each
 * under a MediaStore image uri, so opening that uri reads the file. It also registers this class
 * as the provider for the media authority and binds the scanner service. query builds rows from
 * the static files list, and waitForGrid drives the main looper until a picker's grid has items.
 * install must run before a picker is built, since the provider and the binding exist only after
 * it.
 */
package com.calmedex.activity.photoselector;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.brinedor.photoselector.MediaStoreScannerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the picker tests: a media store holding photos the test makes, and the
 * binding of the pickers' scanner service (Robolectric doesn't bind services by itself).
 */
public class TestPhotos extends ContentProvider {
    /**
     * Shared by install and every provider instance; each install clears it first, so only the
     * latest photos are listed. File i has id i + 1.
     */
    static final ArrayList<File> files = new ArrayList<File>();

    /** Makes count photos (width 40+10*i, height 30), two folders, and binds the scanner. */
    public static ArrayList<Uri> install(int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        files.clear();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40 + 10 * i, 30, Bitmap.Config.ARGB_8888);
            // Each photo gets a different solid colour, since adding 0x202020 per index raises
            // every channel by 32.
            bitmap.eraseColor(0xff102030 + i * 0x202020);
            File file = new File(app.getCacheDir(), "photo" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            files.add(file);
            // Ids start at 1 to match the _ID that query reports for file i.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1);
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            });
            uris.add(uri);
        }
        Robolectric.setupContentProvider(TestPhotos.class, MediaStore.AUTHORITY);
        MediaStoreScannerService service = Robolectric.setupService(MediaStoreScannerService.class);
        // Makes a bindService call for the scanner's component deliver the binder of the service
        // set up on the line above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaStoreScannerService.class), service.onBind(null));
        return uris;
    }

    /** Runs the main looper until the picker's photo grid is up. */
    public static GridView waitForGrid(FragmentActivity activity) throws InterruptedException {
        // Up to 1000 rounds of a looper idle plus a 10 ms sleep, about ten seconds, letting
        // background loading post its results.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = (GridView) activity.findViewById(com.calmedex.activity.R.id.photo_selector_grid);
            if (grid != null && grid.getCount() > 0) {
                return grid;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("photo grid not shown");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Rows run from the last file to the first, so the highest id is at position 0.
        for (int i = files.size() - 1; i >= 0; i--) {
            // Files alternate between two buckets: file 0 goes to 100, file 1 to 101, file 2 to
            // 100.
            int bucket = i % 2 + 100;
            // Any non-null args filters on args[0] as the bucket id; the selection string itself
            // is never read.
            if (args != null && !args[0].equals(String.valueOf(bucket))) continue;
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.BUCKET_ID: row[c] = bucket; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "folder" + bucket; break;
                    // The date grows with the index, so the newest-first row order agrees with
                    // DATE_TAKEN.
                    case MediaStore.Images.Media.DATE_TAKEN: row[c] = 1000L * i; break;
                    // Any other requested column gets the file's name.
                    default: row[c] = files.get(i).getName();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/png"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
