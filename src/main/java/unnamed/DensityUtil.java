/*
 * Stateless static helpers, mostly backed by CalmedexApplication.appContext, with overloads taking
 * a Context where a caller has one. Size helpers turn dp into pixels with half-up rounding and
 * read display metrics; network helpers query ConnectivityManager; locale helpers sort the
 * resources' locale into simplified or traditional Chinese or English; the version helper compares
 * dotted strings part by part. The many alias methods each delegate to one implementation, so a
 * change to dip2px, isChinese, getSpacing or the ApplicationState call reaches all their aliases.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.brinedor.ad.ApplicationState;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * Common static helpers: dp/px conversion, screen size, network state, installed apps, locale
 * tests, version checks and the ad-free flags.
 */
public class DensityUtil {

    /** Reference density (xxhdpi); screens below two thirds of it count as small. */
    public static final float DENSITY = 3.0f;

    /**
     * Window for isTooFrequent in milliseconds; a click 500 ms or more after the last one passes.
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * The helpers with no Context argument call getResources on this, so they need appContext set
     * before they run; only locale() checks it for null.
     */
    private static Context app() {
        return CalmedexApplication.appContext;
    }

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before the int cast to round half up: 10 dp at density 2.75 gives 27.5 + 0.5,
        // so 28 px; a negative dp such as -10 gives -27, rounding toward zero.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same result as dip2px, as are dp2px and dpToPx.
     */
    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenDensity(Context context) {
        return getDensity(context);
    }

    /** Pixels per sp. */
    public static float getDensityScale(Context context) {
        // Differs from density when the user's font scale is not 1.
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Truncates: 1080 px at density 2.625 gives 411.4, returned as 411.
        return (int) (dm.widthPixels / dm.density);
    }

    /**
     * Width in pixels, not a physical size, read from the application context.
     */
    public static int getScreenSize() {
        return app().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenOrientation() {
        return app().getResources().getConfiguration().orientation;
    }

    public static boolean isTablet() {
        // Keeps only the size bits of screenLayout; LARGE and XLARGE both pass, their constants
        // being above NORMAL.
        int size = app().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(app());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected network of TYPE_WIFI counts; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isSdcardAvailable(Context context) {
        // The context argument is unused; only the primary external storage state is read.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether NameNotFoundException is thrown
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string rather than null when the lookup fails.
            return "";
        }
    }

    /** True when curVersion is at least the required version (dotted numbers). */
    public static boolean isVersionCompatible(String required, String curVersion) {
        // split takes a regex, so the dot is escaped.
        String[] r = required.split("\\.");
        String[] c = curVersion.split("\\.");
        // Missing parts count as 0: required "2.1" with current "2.1.0" are equal and give true;
        // required "2.10" with current "2.9" compares 10 with 9 and gives false.
        for (int i = 0; i < Math.max(r.length, c.length); i++) {
            int a = i < r.length ? parse(r[i]) : 0;
            int b = i < c.length ? parse(c[i]) : 0;
            if (a != b) {
                return b > a;
            }
        }
        return true;
    }

    private static int parse(String s) {
        try {
            // Non-digits are stripped first, so "3beta" reads as 3; a part with no digits, or too
            // many for an int, throws and becomes 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when the last click was less than half a second ago. */
    public static boolean isTooFrequent(long lastClickTime) {
        // Math.abs makes a lastClickTime up to 500 ms in the future count as too frequent as well.
        return Math.abs(System.currentTimeMillis() - lastClickTime) < MIN_CLICK_INTERVAL;
    }

    public static void deleteFile(File file) {
        // Depth first, so a directory is emptied before its own delete; a failed delete is
        // ignored.
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file or an unreadable directory, so only listable
        // directories are descended into.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Loads a bitmap from the assets, else from the file system. */
    public static Bitmap loadBitmap(Context context, String path) {
        try {
            // A missing asset or any exception while opening or decoding falls back to decodeFile
            // on the same path; decodeStream returning null does not.
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return BitmapFactory.decodeFile(path);
        }
    }

    // locale

    private static Locale locale() {
        Context ctx = app();
        // Falls back to the JVM default locale while the application context is not yet set.
        return ctx != null ? ctx.getResources().getConfiguration().locale : Locale.getDefault();
    }

    public static String getCountryCode() {
        return locale().getCountry();
    }

    public static boolean isChinese() {
        return "zh".equalsIgnoreCase(locale().getLanguage());
    }

    public static boolean isChineseLanguage() {
        return isChinese();
    }

    public static boolean isChineseLocale() {
        return isChinese();
    }

    public static boolean isChineseSystem() {
        // Reads Locale.getDefault() rather than the app resources' locale, so it can differ from
        // isChinese when the app overrides its configuration.
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    public static boolean isChinaLocale() {
        return "CN".equalsIgnoreCase(locale().getCountry());
    }

    public static boolean isEnglish() {
        return "en".equalsIgnoreCase(locale().getLanguage());
    }

    public static boolean isSimplifiedChinese() {
        // Any zh locale that isTraditionalChinese rejects, so zh-CN, zh-SG and a bare zh all count
        // as simplified.
        return isChinese() && !isTraditionalChinese();
    }

    public static boolean isTraditionalChinese() {
        Locale l = locale();
        String c = l.getCountry();
        // zh with a TW, HK or MO region, or a Hant script, so zh-Hant-CN counts as traditional.
        return "zh".equalsIgnoreCase(l.getLanguage())
                && ("TW".equalsIgnoreCase(c) || "HK".equalsIgnoreCase(c) || "MO".equalsIgnoreCase(c) || "Hant".equalsIgnoreCase(l.getScript()));
    }

    /** Primary locale: simplified Chinese. */
    public static boolean isPrimaryLocale() {
        return isSimplifiedChinese();
    }

    public static boolean isPrimaryLanguage() {
        return isPrimaryLocale();
    }

    /** Secondary locale: traditional Chinese. */
    public static boolean isSecondaryLocale() {
        return isTraditionalChinese();
    }

    public static boolean isSecondaryLanguage() {
        return isSecondaryLocale();
    }

    /** The word-in-word text tool works on Chinese characters. */
    public static boolean isWordInWordSupported() {
        return isChinese();
    }

    // ad flags: ads are off only when they were removed

    public static boolean isAdFree() {
        // All five ad flags return the same ApplicationState.isAdRemoved value; their Context
        // arguments are unused.
        return ApplicationState.isAdRemoved();
    }

    public static boolean isAdFree(Context context) {
        return ApplicationState.isAdRemoved();
    }

    public static boolean isAdDisabled() {
        return ApplicationState.isAdRemoved();
    }

    public static boolean isNoAdVersion(Context context) {
        return ApplicationState.isAdRemoved();
    }

    public static boolean isExitDialogDisabled() {
        return ApplicationState.isAdRemoved();
    }

    /** Settings of the home ad wall; no ad network is reached here, so there are none. */
    public static String getHomeWallConfig() {
        // Callers always receive null here.
        return null;
    }

    /** Gap between grid cells of the library lists, 5 dp. */
    public static int getSpacing() {
        // Goes through dip2px on the application context: 5 dp at density 3 gives 15.5 truncated
        // to 15 px.
        return dip2px(app(), 5);
    }

    public static int getCellSpace() {
        return getSpacing();
    }

    public static int getDefaultSpacing() {
        return getSpacing();
    }
}
