package unnamed;

import android.content.Context;
import android.util.Log;

import com.brinedor.ad.ApplicationState;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.ShareButtonInfo;
import com.calmedex.ResourceOnlineLibrary.border.TBorderManager;
import com.calmedex.ResourceOnlineLibrary.freeStyle.TPhotoComposeRectStyleManager;
import com.calmedex.ResourceOnlineLibrary.freeStyle.TPhotoFreeComposeStyleManager;
import com.calmedex.ResourceOnlineLibrary.lighting.TLightingFilterManager;
import com.calmedex.ResourceOnlineLibrary.pip.PipResourceManager;

/**
 * Holds the resource managers that the screens ask for (each manager's getter is added with that
 * manager), the output size of composed photos, and the app-wide usage logging helpers.
 */
public class ResourceManager {

    private static final String TAG = "ResourceManager";

    /** Version name of the app; keys per-version preferences. */
    public static String appVersion = versionName();

    /** Suffix of per-user preference keys. */
    public static String userSuffix = "";

    /** Share button of the resource used in the photo being saved, for the share screen. */
    public static ShareButtonInfo shareButtonInfo;

    private static ResourceManager instance;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    private static String versionName() {
        try {
            Context context = CalmedexApplication.appContext;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Side in pixels of a composed (square) output photo: smaller on low-memory devices. */
    public int getOutputSize() {
        return CalmedexApplication.isLowMemoryDevice ? 612 : 1224;
    }

    public static boolean isGooglePlayChannel() {
        return ApplicationState._isGoogleApk;
    }

    /** The guide-app check runs; what it finds in its preferences decides. */
    public static boolean isGuideEnabled() {
        return true;
    }

    /** No new-feature tip is shipped for the beauty tab. */
    public static boolean hasNewBeautyTip() {
        return false;
    }

    /** No new-feature tip is shipped for the crazy tab. */
    public static boolean hasNewCrazyTip() {
        return false;
    }

    /** Filters hold no cached resources here; logs the release. */
    public static void releaseFilterResource(int index) {
        log("releaseFilterResource", String.valueOf(index));
    }

    // Usage logging (log only).

    public static void logEvent(String event) {
        log(event, null);
    }

    public static void logEventWithValue(String event, String value) {
        log(event, value);
    }

    public static void track(String event) {
        log(event, null);
    }

    public static void trackEvent(String event) {
        log(event, null);
    }

    public static void recordPage(String page) {
        log("page", page);
    }

    public static void recordCategory(String category) {
        log("category", category);
    }

    public static void selectCategory(String category) {
        log("selectCategory", category);
    }

    public static void recordUsedTool(String tool) {
        log("tool", tool);
    }

    public static void markTypeUsed(String type) {
        log("typeUsed", type);
    }

    public static void markUsed(int resId) {
        log("used", String.valueOf(resId));
    }

    public static void recordBorderUse(int resId) {
        log("border", String.valueOf(resId));
    }

    public static void recordLightUse(int resId) {
        log("light", String.valueOf(resId));
    }

    public static void recordMagUse(int resId) {
        log("mag", String.valueOf(resId));
    }

    private static void log(String event, String value) {
        Log.i(TAG, value == null ? event : event + ": " + value);
    }
    // Managers of the downloadable materials; each is made on first use.

    private TBorderManager borderManager;
    private TLightingFilterManager lightingFilterManager;
    private PipResourceManager pipResourceManager;
    private TPhotoFreeComposeStyleManager freeComposeStyleManager;
    private TPhotoComposeRectStyleManager rectStyleManager;

    public synchronized TBorderManager getBorderManager() {
        if (borderManager == null) {
            borderManager = new TBorderManager(CalmedexApplication.appContext);
        }
        return borderManager;
    }

    public synchronized TLightingFilterManager getLightingFilterManager() {
        if (lightingFilterManager == null) {
            lightingFilterManager = new TLightingFilterManager();
        }
        return lightingFilterManager;
    }

    public TLightingFilterManager getLightManager() {
        return getLightingFilterManager();
    }

    public synchronized PipResourceManager getPipResourceManager() {
        if (pipResourceManager == null) {
            pipResourceManager = new PipResourceManager();
        }
        return pipResourceManager;
    }

    public synchronized TPhotoFreeComposeStyleManager getFreeComposeStyleManager() {
        if (freeComposeStyleManager == null) {
            freeComposeStyleManager = new TPhotoFreeComposeStyleManager();
        }
        return freeComposeStyleManager;
    }

    public synchronized TPhotoComposeRectStyleManager getRectStyleManager() {
        if (rectStyleManager == null) {
            rectStyleManager = new TPhotoComposeRectStyleManager();
        }
        return rectStyleManager;
    }

    public MagMaskManager getMagMaskManager() {
        return MagMaskManager.getInstance();
    }

    // Magazine/poster templates.
    private com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager magComposeManager;

    public synchronized com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager getMagComposeManager() {
        if (magComposeManager == null) {
            magComposeManager = new com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager(CalmedexApplication.appContext);
        }
        return magComposeManager;
    }

    public com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager getMagManager() {
        return getMagComposeManager();
    }

    public com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager getComposeInfoManager() {
        return getMagComposeManager();
    }
}
