package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * App-wide constants (package names of the app family, save and temp locations) and the openers
 * for market pages, URLs and app schemes.
 */
public class AppConstants2 {

    /** This app's package, as given in the manifest. */
    public static final String appPackageName = "com.calmedex.activity";
    public static final String appId = "calmedex";

    public static final String FIRST_APP_PACKAGE = appPackageName;
    public static final String SECOND_APP_PACKAGE = "com.calmedex.selfie";
    public static final String THIRD_APP_PACKAGE = "com.calmedex.collage";
    public static final String FOURTH_APP_PACKAGE = "com.calmedex.sticker";
    public static final String FIFTH_APP_PACKAGE = "com.calmedex.camera";
    public static final String GUIDE_APP_PACKAGE = "com.calmedex.guide";
    public static final String MAKEUP_PACKAGE_NAME = "com.calmedex.makeup";
    public static final String PACKAGE_NAME_INSTABEAUTY = "com.calmedex.instabeauty";

    /** The package whose market page an update prompt opens: this app. */
    public static final String UPDATE_TARGET = appPackageName;
    public static final String updateUrl = "market://details?id=" + appPackageName;

    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Calmedex";
    /** Where edited photos are saved. */
    public static final String saveDirectory = ROOT;
    /** Intermediate results handed between editors. */
    public static final String TEMP_DIR = ROOT + File.separator + ".temp";
    public static final String TEMP_IMAGE_DIR = TEMP_DIR + File.separator + "image";
    public static final String TEMP_FILE_NAME = TEMP_DIR + File.separator + "temp";

    public static boolean openUrl(Context context, String url) {
        return open(context, url, false);
    }

    public static boolean openScheme(Context context, String scheme) {
        return open(context, scheme, false);
    }

    public static boolean openScheme(Context context, String scheme, boolean newTask) {
        return open(context, scheme, newTask);
    }

    /** Opens the market page of a package, or its web page when no market app is there. */
    public static void openUpdatePage(Context context, String packageName) {
        if (!openUrl(context, "market://details?id=" + packageName)) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private static boolean open(Context context, String uri, boolean newTask) {
        if (uri == null || uri.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
