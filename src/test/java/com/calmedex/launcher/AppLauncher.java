package com.calmedex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.calmedex.stub.TestMaterials;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README: "Start"): under Robolectric it starts the manifest's launcher
 * activity with the materials stand-in up (calmedex.materials.server), runs the main looper, and
 * brings each activity the app starts to the front, as a device would. Each activity that comes to
 * the front is printed and drawn to target/screens/N-ClassName.png. It stops when the app starts
 * nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        launch(new File("target/screens"), new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the app from the intent (its launcher activity, unless the intent names one); returns the activities in the order they came to the front. */
    public static List<Activity> launch(File screens, Intent intent) throws Exception {
        screens.mkdirs();
        TestMaterials server = TestMaterials.serve(TestMaterials.DATA);
        List<Activity> shown = new ArrayList<Activity>();
        try {
            if (intent.getComponent() == null) {
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
                List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
                intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            }
            ActivityController<? extends Activity> front = null;
            while (intent != null && shown.size() < 10) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                if (front != null) {
                    front.pause();
                }
                ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
                if (front != null && !front.get().isFinishing()) {
                    front.stop();
                }
                front = next;
                shown.add(next.get());
                System.out.println("front: " + cls.getName());
                // let the screen settle, then draw it
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                draw(front.get(), new File(screens, shown.size() + "-" + cls.getSimpleName() + ".png"));
                intent = null;
                for (int ms = 0; ms < 4000 && intent == null; ms += 50) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(5);
                    intent = shadowOf(front.get()).getNextStartedActivity();
                }
            }
        } finally {
            server.stop();
        }
        return shown;
    }

    static void draw(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
