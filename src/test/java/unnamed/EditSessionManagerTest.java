/*
 * Drives the shared EditSessionManager singleton through loading a picked photo and committing
 * edited bitmaps. A commit finishes asynchronously and reports through an
 * OnProcessCompleteListener, so a helper waits for it by sleeping and draining the main looper in
 * turns. One test checks the loaded bitmap, its working copy on disk and the file a commit writes.
 * The other checks that when two commits overlap, the output file holds the later bitmap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSessionManagerTest {

    /**
     * Polls at most 250 times, 20 ms apart, so a commit gets about five seconds. Each pass runs
     * pending main-looper tasks, where the completion listener may be delivered.
     */
    static void idleUntil(AtomicBoolean done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("listener was not called", done.get());
    }

    @Test
    public void loadsThePhotoAndCommitsTheEditorsResult() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File picked = new File(ctx.getCacheDir(), "picked.jpg");
        BitmapFileSaver.write(picked, photo);

        EditSessionManager session = EditSessionManager.getInstance();
        // The manager is a singleton shared across tests, so its state is cleared before loading.
        session.reset();
        Bitmap loaded = session.loadImage(ctx, Uri.fromFile(picked));
        assertEquals(40, loaded.getWidth());
        assertSame(loaded, session.getSourceBitmap());
        assertTrue(new File(ctx.getFilesDir(), "penlighting/penLightSource.jpg").exists());

        Bitmap edited = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        final AtomicBoolean done = new AtomicBoolean();
        session.commit(new EditSessionManager.OnProcessCompleteListener() {
            @Override
            public void onComplete() {
                done.set(true);
            }
        }, edited, ctx);
        // commit returns before the work is done, so the test waits for the listener before
        // reading the current bitmap or the output file.
        idleUntil(done);

        assertSame(edited, session.getCurrentBitmap());
        Bitmap written = BitmapConfigHelper.decodeFile(session.getOutputFile().getAbsolutePath(), 0, 0);
        assertNotNull(written);
        assertEquals(20, written.getWidth());
        assertEquals(10, written.getHeight());
    }

    @Test
    public void theLaterOfTwoQuickCommitsIsTheSavedPhoto() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        EditSessionManager session = EditSessionManager.getInstance();
        final int[] calls = {0};
        final AtomicBoolean done = new AtomicBoolean();
        EditSessionManager.OnProcessCompleteListener listener = new EditSessionManager.OnProcessCompleteListener() {
            @Override
            public void onComplete() {
                // done becomes true only on the second call, so waiting covers both commits.
                done.set(++calls[0] == 2);
            }
        };
        // The first bitmap is far larger, so saving it takes longer. The width check below
        // confirms that it still does not replace the smaller bitmap committed after it.
        session.commit(listener, Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888), ctx);
        session.commit(listener, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), ctx);
        idleUntil(done);

        Bitmap written = BitmapConfigHelper.decodeFile(session.getOutputFile().getAbsolutePath(), 0, 0);
        assertNotNull(written);
        assertEquals(20, written.getWidth());
    }
}
