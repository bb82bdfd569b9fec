/*
 * Runs the secret album end to end under Robolectric, with native graphics. A bare home activity
 * launches the passcode lock, and digit presses are simulated as clicks on the lock's buttons. The
 * intent each screen starts is read from its shadow, and the next activity is built by hand from
 * that intent. launchLock, type and openAlbum build on one another, so each test starts from a
 * fresh lock or an album opened with code 1234. Results from screens started for a result are
 * handed back with receiveResult. waitFor polls background work while draining the main looper,
 * and MediaRows supplies the photo paths the picker lists.
 */
package com.brinedor.secretalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.secret.SecretMainActivity;
import com.calmedex.activity.R;
import com.calmedex.activity.photonewselector.PhotoSecretSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.SecretFileManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecretAlbumTest {
    /**
     * Button ids in digit order, so DIGITS[c - '0'] maps the characters '0' to '9' onto their
     * buttons; any other character indexes out of range.
     */
    private static final int[] DIGITS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

    /**
     * JUnit builds a new test instance for each test, so each test gets its own home activity, and
     * its shadow records the starts the lock launcher makes.
     */
    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();

    /** The home screen's call, then the lock screen it starts. */
    private SecretMainActivity launchLock() {
        SecretMainActivity.launch(home, SecretAlbumActivity.passcodeKey, 0);
        // launch only records the start on home. The intent is taken from the queue and the queue
        // is cleared, so a later launchLock or assertion on home does not see this start again.
        Intent intent = shadowOf(home).getNextStartedActivity();
        shadowOf(home).clearNextStartedActivities();
        return Robolectric.buildActivity(SecretMainActivity.class, intent).setup().get();
    }

    /**
     * After each press the main looper clock moves on 150 ms, so work posted with a delay runs
     * before the next digit. For example, "1234" is four clicks and 600 ms of simulated time.
     */
    private static void type(Activity lock, String code) {
        for (char c : code.toCharArray()) {
            lock.findViewById(DIGITS[c - '0']).performClick();
            ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The prompt text is compared against string resources to tell which step the lock is on: set,
     * set again, no match, input or error.
     */
    private static String message(Activity lock) {
        return ((TextView) lock.findViewById(R.id.secret_txt)).getText().toString();
    }

    /** Sets 1234 on first use and opens the album the lock starts. */
    private ActivityController<SecretAlbumActivity> openAlbum() {
        SecretMainActivity lock = launchLock();
        // On first use the first four digits set the code and the next four repeat it; the
        // matching repeat finishes the lock and starts the album.
        type(lock, "12341234");
        Intent next = shadowOf(lock).getNextStartedActivity();
        // The album is built from the exact intent the lock started, so any extras the lock put on
        // it reach the album.
        assertEquals(SecretAlbumActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(lock).clearNextStartedActivities();
        return Robolectric.buildActivity(SecretAlbumActivity.class, next).setup();
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // Checks cond before each sleep, so a condition that is already true returns at once.
        // Otherwise it tries up to 500 times, 10 ms of real time each plus a looper drain, about
        // five seconds, so background threads can post their results to the UI thread.
        for (int i = 0; i < 500 && !cond.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If cond is still false after the last try, this fails the test instead of letting it
        // continue on a stale state.
        assertTrue(cond.call());
    }

    private static File writeJpeg(String name, int color) throws Exception {
        // name may include a subfolder such as "DCIM/a.jpg", which is why the parent folders are
        // created first. The later checks rely on the solid colour and the 64x48 size.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return f;
    }

    private static Bitmap decode(File f) throws Exception {
        // decodeByteArray returns null for bytes that are not a readable image, and the tests use
        // that to show the hidden files are not plain JPEGs.
        byte[] data = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static GridView grid(Activity album) {
        return (GridView) album.findViewById(R.id.gridview);
    }

    /** Lays the grid out and taps the cell at pos (none for -1). */
    private static void tap(GridView grid, int pos) {
        // Without measure and layout the GridView has no child views and getChildAt returns null.
        // The layout also lets visible cells load their images, which is why -1 lays out only.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        if (pos >= 0) {
            // pos is passed as the view, the position and the id; the child must exist from the
            // layout above.
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
        }
    }

    private static void confirm() {
        // Takes the most recently shown dialog. If none was shown, findViewById is called on null
        // and the test fails there.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    /** The device's media store as the picker queries it: one _data row a path. */
    public static class MediaRows extends ContentProvider {
        /**
         * Must be set before the provider is registered and queried; a null array makes query
         * throw.
         */
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores uri, projection, selection and sort. It returns a single DATA column with
            // one row for each path, in array order, so array order sets the picker's cell order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider started; the provider has no other
            // setup.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The provider never writes: it has no MIME type, no insert Uri, and reports zero rows
            // changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, and releases the SecretFileManager singleton
        // that the album tests reach through getInstance.
        SecretFileManager.release();
    }

    @Test
    public void passcodeIsSetTwiceThenChecked() {
        // With no code stored, the lock's first prompt is the set message.
        SecretMainActivity lock = launchLock();
        assertEquals(lock.getString(R.string.secret_set), message(lock));
        type(lock, "1234");
        assertEquals(lock.getString(R.string.secret_set_again), message(lock));
        // A repeat that differs from the first entry shows the no-match message and keeps the lock
        // open. Entering 1234 next still matches the first entry, so the mismatch did not discard
        // it.
        type(lock, "5678");
        assertEquals(lock.getString(R.string.secret_set_no_match), message(lock));
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(SecretAlbumActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        // The code is saved under passcodeKey in the "loginvalue" preferences, and the saved text
        // does not contain the plain digits.
        String stored = lock.getSharedPreferences("loginvalue", 0).getString(SecretAlbumActivity.passcodeKey, null);
        assertNotNull(stored);
        assertFalse(stored.contains("1234"));

        // The second launch finds the stored code and asks for input. A wrong code shows the error
        // and starts nothing; the right code finishes the lock and opens the album.
        lock = launchLock();
        assertEquals(lock.getString(R.string.secret_input), message(lock));
        type(lock, "4321");
        assertEquals(lock.getString(R.string.secret_eroor), message(lock));
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(SecretAlbumActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passcodeWhoseCipherTextHasSlashNStillOpens() {
        // 0080 is entered twice to set it, then once on a new launch; that single entry must
        // finish the lock, so this code survives being stored and read back.
        SecretMainActivity lock = launchLock();
        type(lock, "00800080");
        assertTrue(lock.isFinishing());
        lock = launchLock();
        type(lock, "0080");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void albumRelocksOnReturnAndFifthWrongEntryClosesIt() {
        // Each round stops and restarts the album, which must start the lock for a result with
        // request code 3020. Round 0 enters the right code and the album stays open. Round 1
        // leaves the lock open after four wrong entries; the fifth finishes it, and the album
        // finishes on that result.
        ActivityController<SecretAlbumActivity> album = openAlbum();
        ShadowActivity shadow = shadowOf(album.get());
        for (int round = 0; round < 2; round++) {
            album.pause().stop().restart().start().resume();
            ShadowActivity.IntentForResult req = shadow.getNextStartedActivityForResult();
            assertEquals(SecretMainActivity.class.getName(), req.intent.getComponent().getClassName());
            assertEquals(3020, req.requestCode);
            SecretMainActivity lock = Robolectric.buildActivity(SecretMainActivity.class, req.intent).setup().get();
            // The album is paused and stopped while the lock is in front, as it would be before
            // the result arrives.
            album.pause().stop();
            if (round == 0) {
                type(lock, "1234");
            } else {
                for (int i = 0; i < 4; i++) {
                    type(lock, "0000");
                    assertFalse(lock.isFinishing());
                }
                type(lock, "0000");
            }
            assertTrue(lock.isFinishing());
            ShadowActivity lockShadow = shadowOf(lock);
            // Passes the lock's result code and data to the album, in place of the framework's
            // onActivityResult delivery.
            shadow.receiveResult(req.intent, lockShadow.getResultCode(), lockShadow.getResultIntent());
            assertEquals(round == 1, album.get().isFinishing());
            if (round == 0) {
                // Coming back right after an unlock must not ask for the code again, so no new
                // start for a result is queued.
                album.restart().start().resume();
                assertNull(shadow.peekNextStartedActivityForResult());
            }
        }
    }

    @Test
    public void pickedPhotosAreHiddenShownInPagerExportedAndDeleted() throws Exception {
        final SecretAlbumActivity album = openAlbum().get();
        File a = writeJpeg("DCIM/a.jpg", Color.RED);
        File b = writeJpeg("DCIM/b.jpg", Color.BLUE);
        byte[] aBytes = Files.readAllBytes(a.toPath());

        // The gallery button starts the picker for a result, with a limit of 9 photos.
        album.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult req = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(PhotoSecretSelectorActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(9, req.intent.getIntExtra("PhotoMaxCount", 0));
        // the picker lists the device's photos (a fake media store here): a on, off, on again, then b
        MediaRows.paths = new String[]{b.getPath(), a.getPath()};
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        PhotoSecretSelectorActivity picker = Robolectric.buildActivity(PhotoSecretSelectorActivity.class, req.intent).setup().get();
        GridView pickGrid = grid(picker);
        tap(pickGrid, 1);
        tap(pickGrid, 1);
        tap(pickGrid, 1);
        tap(pickGrid, 0);
        picker.findViewById(R.id.btn_ok).performClick();
        ShadowActivity pick = shadowOf(picker);
        assertEquals(2, pick.getResultIntent().getStringArrayListExtra("SelectUris").size());
        shadowOf(album).receiveResult(req.intent, pick.getResultCode(), pick.getResultIntent());
        final GridView grid = grid(album);
        // The import runs in the background, so the test waits until the grid holds two items and
        // the latest dialog has closed.
        waitFor(() -> grid.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());

        tap(grid, -1);
        waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
        // Exactly two hidden files must exist, and neither may decode as an image.
        File[] hidden = new File(SecretFileManager.getInstance().getSecretDir()).listFiles();
        assertEquals(2, hidden.length);
        for (File f : hidden) {
            assertNull(decode(f));
        }

        // b was imported last, so it is first in the grid; the pager decrypts it
        tap(grid, 0);
        Intent pagerIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pagerIntent.getComponent().getClassName());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, pagerIntent).setup().get();
        android.view.ViewGroup pages = (android.view.ViewGroup) pager.findViewById(R.id.pager);
        // Measuring the pager makes it create page 0. That page must end up showing a
        // 64-pixel-wide bitmap whose centre pixel is strongly blue with little red, which is b's
        // colour.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        final ImageView shown = (ImageView) pages.getChildAt(0);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(64, bmp.getWidth());
        int px = bmp.getPixel(32, 24);
        assertTrue(Color.blue(px) > 200 && Color.red(px) < 50);

        // edit mode: export a (its original was removed meanwhile), delete b
        a.delete();
        album.findViewById(R.id.btn_edit).performClick();
        // In edit mode, a tap on cell 1 selects a instead of opening the pager. Export and confirm
        // leave one item in the grid.
        tap(grid, 1);
        album.findViewById(R.id.btn_decrypt).performClick();
        confirm();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertArrayEquals(aBytes, Files.readAllBytes(a.toPath()));
        assertNotNull(decode(a));

        // b is now at position 0. Deleting it empties the hidden folder, while b's original file
        // in DCIM still exists.
        tap(grid, 0);
        album.findViewById(R.id.btn_delete).performClick();
        confirm();
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertEquals(0, new File(SecretFileManager.getInstance().getSecretDir()).listFiles().length);
        assertTrue(b.exists());
    }

    @Test
    public void cameraCaptureIsHiddenAndOriginalDeleted() throws Exception {
        // External storage is marked as mounted before the album opens. The capture's output path
        // is expected under that storage, at .tmp/capture.jpg.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SecretAlbumActivity album = openAlbum().get();
        album.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult req = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        // The test writes a green JPEG at the path the capture intent names, then checks that the
        // two paths match.
        Uri output = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File capture = writeJpeg(".tmp/capture.jpg", Color.GREEN);
        assertEquals(capture.getPath(), output.getPath());

        // The result carries no data, so the album relies on the output path it chose. After it,
        // the capture file is gone, and there is one grid item and one hidden file.
        shadowOf(album).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertFalse(capture.exists());
        assertEquals(1, grid(album).getAdapter().getCount());
        assertEquals(1, new File(SecretFileManager.getInstance().getSecretDir()).listFiles().length);
    }
}
