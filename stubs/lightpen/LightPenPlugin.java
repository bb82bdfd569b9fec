/*
 * Stand-in for the downloaded LightPen plugin: a native library (the light-pen drawing scene on
 * the cocos2d-x engine) whose JNI functions implement the native methods that
 * ProEditLightPenActivity declares, and which calls the activity's static methods back by name.
 * The library can't be loaded here (System.load of the served file fails, as it would), so nothing
 * binds the natives in a run of the app; a Robolectric test binds them to these methods. No pen is
 * drawn: the scene shows the source photo, and save writes the shown photo back.
 */
package lightpen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.cocos2dx.oldlib.Cocos2dxActivity;
import org.cocos2dx.oldlib.Cocos2dxGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class LightPenPlugin {
    private static final String TAG = "LightPenPlugin";
    private static Bitmap picture;
    private static boolean hasGivenRate;

    /** Opens the scene on the photo at srcPath. */
    public static void initPath(String srcPath, boolean dirInDocument) {
        picture = BitmapFactory.decodeFile(srcPath);
        Cocos2dxGLSurfaceView.getInstance().setImageBitmap(picture);
    }

    /** The campaign form: the pens named by the plists are not drawn here, so as initPath. */
    public static void initADPath(String srcPath, String[] plistUrls, String name, String icon) {
        initPath(srcPath, true);
    }

    public static void nativeSetHasGivenRate(boolean given) {
        hasGivenRate = given;
    }

    /** Save: writes the picture to files/penLightResult.jpg and hands its path back. */
    public static void btnCheckClicked() {
        Context context = Cocos2dxActivity.getContext();
        String path = null;
        if (picture != null) {
            File file = new File(context.getFilesDir(), "penLightResult.jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } finally {
                    out.close();
                }
                path = file.getAbsolutePath();
            } catch (Exception e) {
                Log.e(TAG, "cannot write the result", e);
            }
        }
        callBack("sendPenLightingSaveMessage", new Class<?>[]{String.class}, path);
    }

    public static void btnCancelClicked() {
        callBack("sendPenLightingCancelMessage", new Class<?>[0]);
    }

    /** Nothing is drawn, so reset, undo and redo leave nothing to undo or redo. */
    public static void btnResetClicked() {
        callBack("checkUndoRedoState", new Class<?>[]{boolean.class, boolean.class}, false, false);
    }

    public static void btnUndoClicked() {
        btnResetClicked();
    }

    public static void btnRedoClicked() {
        btnResetClicked();
    }

    /** Calls a static method of the engine's activity class by name, as the library does. */
    private static void callBack(String name, Class<?>[] types, Object... args) {
        try {
            Method method = Cocos2dxActivity.getContext().getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (Exception e) {
            Log.e(TAG, "call back " + name, e);
        }
    }
}
