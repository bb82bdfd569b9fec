/*
 * Shared setup for light-filter tests: each test first resets three singletons and starts a
 * TestMaterials server on a copy of the test data in a temporary folder, and stops that server
 * afterwards. Subclasses write a flat-coloured photo with makePhoto, pump the main looper with
 * await until an asynchronous result shows, and compare colours loosely with near.
 */
package com.brinedor.fotoproedit.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.stub.TestMaterials;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import unnamed.BitmapFileSaver;
import unnamed.EditSessionManager;
import unnamed.OnlineUpdateChecker;
import unnamed.ResourceManager;

/** Fresh singletons, the materials stand-in on a copy of the test data, and a photo the test makes. */
public abstract class LightTestBase {
    static final int PHOTO = Color.rgb(40, 120, 200);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    TestMaterials server;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the server starts so no instance built in an earlier test is
        // reused.
        TestMaterials.resetSingletons(ResourceManager.class, OnlineUpdateChecker.class, EditSessionManager.class);
        server = TestMaterials.serveCopy(tmp);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call writes over the same photo.jpg in the cache directory, and the Uri is built from
     * the path BitmapFileSaver.save returns.
     */
    static Uri makePhoto(int w, int h) throws Exception {
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(CalmedexApplication.appContext.getCacheDir(), "photo.jpg");
        return Uri.fromFile(new File(BitmapFileSaver.save(file.getAbsolutePath(), photo)));
    }

    /** Runs the main looper, its clock moving, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the looper clock 50 ms per pass, so delayed posts run too; the
            // 10-second limit is wall time and is only checked while the condition is false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Each RGB channel must differ by less than 12, with alpha ignored: rgb(40,120,200) is near
     * rgb(51,120,200) but not near rgb(52,120,200).
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }
}
