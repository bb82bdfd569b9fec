/*
 * Builds the request URLs for the app's material, sticker, filter and plugin services, and answers
 * a few device and settings questions such as whether ads show and what image size to use. Most
 * URL getters follow one pattern: pick a host with getApiHost, switch to a test host and add a
 * fotouuid query on test devices, run the template through String.format with device values, then
 * pass the result to atServer so a system property can redirect it. No results are cached; the
 * locale, device info and preferences are read at call time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.brinedor.ad.ApplicationState;
import com.brinedor.appInfo.FDeviceInfos;
import com.calmedex.application.CalmedexApplication;

import java.util.Locale;

public class MaterialUrls
{
    /**
     * These key strings are public and static but not final, so code anywhere can reassign them.
     */
    public static String rid = "SaveInstaceString_rid";
    public static String version = "SaveInstaceString_version";
    public static String imageCount = "SaveInstaceString_imageCount";
    public static String previewUrl = "SaveInstaceString_previewUrl";
    public static String otherAppId = "SaveInstaceString_otherAppId";
    public static String needReviewing = "SaveInstaceString_needReviewing";
    public static String zipUrl = "SaveInstaceString_zipUrl";

    /**
     * The one setting that points the app at another materials server, e.g. the stand-in on this
     * machine: the system property calmedex.materials.server holds a base URL such as
     * http://127.0.0.1:8765. When it is set, every URL built here keeps its path and query and
     * takes that base instead of its fixed host. Unset, the fixed URLs are used as they are.
     */
    public static final String SERVER_PROPERTY = "calmedex.materials.server";

    public static String atServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static String getCdnUrl()
    {
        // The country comes from the current locale of the application resources. Only "cn", in
        // any letter case, selects the China CDN, and an empty country falls to the default. Both
        // results pass through atServer, so callers get either the fixed host or the override
        // base.
        Locale locale = CalmedexApplication.context.getResources().getConfiguration().locale;
        String country = locale.getCountry();

        if (country.compareToIgnoreCase("cn") == 0)
        {
            return atServer("http://cdn-dl.photoapp-cn.example");
        }

        return atServer("http://cdn-dl.photoapp.example");
    }

    /**
     * Returns a bare host name with no scheme or path, for the first %s of the http templates
     * below. It is not passed through atServer itself; the redirect is applied once the full URL
     * is built. It uses the same locale test as getCdnUrl.
     */
    public static String getApiHost()
    {
        Locale locale = CalmedexApplication.context.getResources().getConfiguration().locale;
        String country = locale.getCountry();

        if (country.compareToIgnoreCase("cn") == 0)
        {
            return "cdn-api.photoapp-cn.example";
        }

        return "cdn-api.photoapp.example";
    }

    public static String getMaterialListUrl()
    {
        String url = "http://%s/home/ZineMaterial/getMaterialList/?os=android&appid=%s&ver=%s&countrycode=%s&langcode=%s&prelang=%s";
        String domain = getApiHost();
        // The six %s slots take, in order, the host, app id, version name, country code, language
        // code and preferred language. On a test device the host becomes the fixed test host, and
        // &fotouuid= with the device uuid is appended before formatting, so it ends up last in the
        // query string.
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("&fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getZineMaterialsUrl()
    {
        // The slots and the test-device handling are the same as in getMaterialListUrl, on the
        // Zine getMaterials path.
        String url = "http://%s/material/Zine/getMaterials/?os=android&appid=%s&ver=%s&countrycode=%s&langcode=%s&prelang=%s";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("&fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(),FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getZineMaterialsPhpUrl()
    {
        // This template has no % specifiers, so String.format returns it as written. The result is
        // this fixed https URL, plus ?fotouuid= with the device uuid on test devices, then moved
        // by atServer. The php getters below build their results from fixed https templates in the
        // same way.
        String url = "https://api.adserver.example/api/camera/bestieSelfie/ZineMaterial/getMaterials.php";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("?fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(),FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getZinePhpUrl()
    {
        String url = "https://api.adserver.example/api/camera/bestieSelfie/Zine.php";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("?fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.context),FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getZineMaterialsV2Url()
    {
        // This builds the same URL as getZineMaterialsPhpUrl; only the context passed for the
        // version name differs.
        String url = "https://api.adserver.example/api/camera/bestieSelfie/ZineMaterial/getMaterials.php";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("?fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.context),FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getIndexUrl()
    {
        String url = "https://api.adserver.example/api/camera/bestieSelfie/index.php";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("?fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(),FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getDoodleUrl()
    {
        // For the same device this returns the same string as getDoodleAltUrl.
        String url = "https://api.adserver.example/api/camera/bestieSelfie/Doodle.php";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("?fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }

        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getDoodleAltUrl()
    {
        String url = "https://api.adserver.example/api/camera/bestieSelfie/Doodle.php";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("?fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }

        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getFilterMaterialListUrl()
    {
        // This template has five slots and no langcode, so the arguments leave out the language
        // code. Adding a slot to a template needs a matching argument, or String.format throws
        // MissingFormatArgumentException.
        String url = "http://%s/Material/Filter/getMaterialList/?os=android&appid=%s&ver=%s&countrycode=%s&prelang=%s";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("&fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }

        return atServer(String.format(url, domain, FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(),FDeviceInfos.getPreferredLanguage()));
    }

    public static String getHomeUrl()
    {
        // This gives the same result as getIndexUrl, since both use the index.php template.
        String url = "https://api.adserver.example/api/camera/bestieSelfie/index.php";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("?fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }

        return atServer(String.format(url, domain, FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(),FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getMaterialTimestampUrl()
    {
        // Unlike the list getters, there is no test-device branch: test devices also get the
        // locale host and no fotouuid.
        return atServer(String.format("http://%s/home/material/getTimestamp/?os=android&appid=%s&ver=%s&countrycode=%s&langcode=%s&prelang=%s", getApiHost(), FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getPasterMaterialListUrl()
    {
        String url = "http://%s/home/PasterMaterial/getMaterialList/?os=android&appid=%s&ver=%s&countrycode=%s&langcode=%s&prelang=%s";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("&fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain, FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getArtTextMaterialListUrl()
    {
        String url = "http://%s/home/ArtTextMaterial/getMaterialList/?os=android&appid=%s&ver=%s&countrycode=%s&langcode=%s&prelang=%s";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("&fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain, FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getBackTextMaterialListUrl()
    {
        // This uses the getlist path instead of getMaterialList; the slots and test-device
        // handling match getMaterialListUrl.
        String url = "http://%s/home/BackTextMaterial/getlist/?os=android&appid=%s&ver=%s&countrycode=%s&langcode=%s&prelang=%s";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("&fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain, FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getLocalTagsUrl()
    {
        String url = "https://api.adserver.example/api/camera/bestieSelfie/ZineMaterial/getLocalTags.php";
        String domain = getApiHost();
        if (FDeviceInfos.isTestDevice(CalmedexApplication.context)) {
            domain = "api.photoapp.example";
            url += ("?fotouuid=" + FDeviceInfos.getDeviceUuid(CalmedexApplication.context));
        }
        return atServer(String.format(url, domain,FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(),FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));

    }

    public static boolean shouldShowAds(Context context) {
        return shouldShowAds(context, false);
    }
    public static boolean shouldShowAds(Context context, boolean ignoreNetwork) {
        // The checks run in order. A removed-ads state returns false first. Then a missing network
        // returns false unless ignoreNetwork is true. Only after that does the ad-free flag for
        // this context decide. So with ads not removed and no network, shouldShowAds(c) is false,
        // but shouldShowAds(c, true) still returns the negated ad-free flag.
        if (ApplicationState.isAdRemoved()) {
            return false;
        }
        if (! ignoreNetwork && ! DensityUtil.isNetworkAvailable()) {
            return false;
        }
        return !DensityUtil.isAdFree(context);
    }


    /**
     * The display size comes from the application resources, not from the given context. Width
     * plus height must reach 1280 pixels: 480x800 sums to exactly 1280 and qualifies, while
     * 320x480 sums to 800 and does not. A qualifying screen still reports false on a device the
     * application marks as low-end.
     */
    public static boolean isHighResScreen(Context context)
    {
        boolean isHighResMachine = !CalmedexApplication.isLowEndDevice();
        DisplayMetrics dm = new DisplayMetrics();
        dm = CalmedexApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();

        int h = dm.heightPixels;
        int w = dm.widthPixels;

        if( (h+w) >= 1280) {
            return isHighResMachine;
        } else {
            return false;
        }
    }

    public static int getImageQualitySetting() {
        int src = 1280;

        SharedPreferences sp = CalmedexApplication.context.getSharedPreferences("SP", Context.MODE_PRIVATE);

        // Reads setting_func_img_quality from the private SP preferences, defaulting to 0. The
        // value 0 gives 1280, or 960 on a low-memory device; any other value gives 960, or 640 on
        // a low-memory device.
        if( sp.getInt("setting_func_img_quality", 0) == 0) {

            if (CalmedexApplication.isLowMemoryDevice) {
                src = 960;
            } else {
                src = 1280;
            }

        } else {

            if ( CalmedexApplication.isLowMemoryDevice ) {
                src = 640;
            } else {
                src = 960;
            }
        }

        return src;
    }

    public static String getVideoStickerUrl()
    {
        String domain = getApiHost();

        String url = "https://api.adserver.example/api/camera/bestieSelfie/VideoSticker.php";
        // Test devices send a fixed uuid here rather than their own. The app id comes from
        // AppConstants2 instead of FDeviceInfos.
        if(FDeviceInfos.isTestDevice(CalmedexApplication.context))
        {
            domain="api.photoapp.example";
            url+="?fotouuid=00000000-0000-0000-0000-000000000001";
        }
        return atServer(String.format(url, domain, AppConstants2.appId, FDeviceInfos.getVersionName(CalmedexApplication.getInstance().getApplicationContext()), FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    public static String getRecommendUrl() {

        // The host is picked from DensityUtil's country code, compared ignoring case, not from the
        // locale used by getApiHost. Test devices send a fixed fotouuid, as in getVideoStickerUrl.
        String domain = "cdn-api.photoapp.example";
        if (DensityUtil.getCountryCode().equalsIgnoreCase("CN")) {
            domain = "cdn-api.photoapp-cn.example";
        }

        String url = "https://api.adserver.example/api/camera/bestieSelfie/recommend.php";
        if( FDeviceInfos.isTestDevice(CalmedexApplication.context))
        {
            domain = "api.photoapp.example";
            url += "?fotouuid=00000000-0000-0000-0000-000000000002";
        }

        return atServer(String.format(url, domain, FDeviceInfos.getAppId(CalmedexApplication.context), FDeviceInfos.getVersionName(CalmedexApplication.context),FDeviceInfos.getCountryCode(), FDeviceInfos.getLanguageCode(), FDeviceInfos.getPreferredLanguage()));
    }

    /** The online library index under the name some editors use; same as getIndexUrl. */
    public static String getOnlineLibraryUrl() {
        return getIndexUrl();
    }

    /**
     * This is the same as shouldShowAds(context), so the network state counts.
     */
    public static boolean isAdEnabled(Context context) {
        return shouldShowAds(context);
    }

    public static int getImageSize() {
        return getImageQualitySetting();
    }

    /** A banner shows when ads are on and the ad network's banner settings exist. */
    public static boolean shouldShowBanner(String bannerConfig) {
        // A null or empty config returns false before any ad check runs.
        return bannerConfig != null && bannerConfig.length() > 0 && shouldShowAds(CalmedexApplication.context);
    }

    /** The LightPen plugin (a native library) that the home screen downloads, over HTTPS. */
    public static String getLightPenPluginUrl() {
        // getCdnUrl has already applied atServer, and the result passes through atServer again
        // after the scheme change. With the property unset, this gives the CDN host over https.
        // With base B set, the second call replaces the https base with B again, so the file comes
        // from B/plugins/android/libLightPen.so using B's own scheme.
        return atServer(getCdnUrl().replaceFirst("^http:", "https:") + "/plugins/android/libLightPen.so");
    }
}
