/*
 * Launches the app through AppLauncher, which returns the activities shown in order and leaves one
 * screenshot per screen in the given folder, named by position and class. A plain ACTION_MAIN
 * start must show the splash, which then finishes, followed by the home screen. A JPEG shared with
 * ACTION_SEND to the splash must lead to the PIP editor with that photo's URI. NATIVE graphics
 * mode gives the screenshots real pixels to sample.
 */
package com.calmedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.calmedex.launcher.AppLauncher;
import com.calmedex.pip.activity.PipStyleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start (the README's launcher) and a photo shared to the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startShowsSplashThenHome() throws Exception {
        File screens = tmp.newFolder("screens");
        List<Activity> shown = AppLauncher.launch(screens, new Intent(Intent.ACTION_MAIN));
        assertEquals(2, shown.size());
        assertEquals(SplashScreenActivity.class, shown.get(0).getClass());
        assertEquals(CalmedexActivity.class, shown.get(1).getClass());
        assertTrue(shown.get(0).isFinishing());

        Bitmap splash = BitmapFactory.decodeFile(new File(screens, "1-SplashScreenActivity.png").getPath());
        // Samples the splash screenshot at half its width and a third of its height.
        assertEquals(Color.rgb(250, 214, 165), splash.getPixel(splash.getWidth() / 2, splash.getHeight() / 3));
        Bitmap home = BitmapFactory.decodeFile(new File(screens, "2-CalmedexActivity.png").getPath());
        // the first pager button (the magazine item) is drawn in its colour
        int found = 0;
        // Scans the column at an eighth of the width, every 4 pixels. More than 10 hits are
        // needed, so a band of that colour must be present, not a stray pixel.
        for (int y = 0; y < home.getHeight(); y += 4) {
            if (home.getPixel(home.getWidth() / 8, y) == 0xFFE65A6E) {
                found++;
            }
        }
        assertTrue(found > 10);
    }

    @Test
    public void sharedPhotoOpensPipEditor() throws Exception {
        File photo = tmp.newFile("shared.jpg");
        // Writes a real 64x48 JPEG so that the URI in EXTRA_STREAM points at a decodable image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Uri uri = Uri.fromFile(photo);
        // setClassName sends the share to the splash screen.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());

        List<Activity> shown = AppLauncher.launch(tmp.newFolder("screens"), send);
        assertEquals(2, shown.size());
        assertEquals(PipStyleActivity.class, shown.get(1).getClass());
        // The editor gets the URI as a string in SelectedImageUri, the same extra that home route
        // 205 fills.
        assertEquals(uri.toString(), shown.get(1).getIntent().getStringExtra("SelectedImageUri"));
        assertTrue(shown.get(0).isFinishing());
    }
}
