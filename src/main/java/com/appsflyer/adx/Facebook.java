/*
 * Loads native ads from the Facebook Audience Network SDK into a caller-supplied LinearLayout. The
 * constructor passes its arguments to BaseAd and registers a test device with AdSettings when one
 * is configured. showAd calls getNative, which clears the container, builds a NativeAdsManager for
 * the placement, attaches a FacebookAdsListener and starts the load. The results arrive in that
 * listener, which reads this object's private state through the package-level static accessors. A
 * static initializer fills the string table used for log text, the network name and request-event
 * labels.
 */
package com.appsflyer.adx;

import android.content.Context;
import android.widget.LinearLayout;

import com.appsflyer.adx.utils.InternalAdListerner;
import com.appsflyer.adx.utils.LogUtils;
import com.appsflyer.adx.utils.NetworkUtils;
import com.appsflyer.adx.utils.UtilsX;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Facebook extends BaseAd {

    /**
     * Strings used in the code.
     */
    private static final String[] strings;

    // Container for the native ad.
    private LinearLayout adLayout;

    /**
     * Same map as the one passed to BaseAd. FacebookAdsListener reads its styling and margin
     * values through getParams and casts them to String, so every entry it reads must be a string.
     */
    private HashMap<String, String> params;

    /**
     * Reading the table here is valid because static initializers finish before any instance field
     * initializer runs, even though the static block sits below.
     */
    private String networkName = strings[1]; // Name reported with ad requests and events.

    // Manages ads.
    private NativeAdsManager adsManager;

    // Listener for native ad events.
    private OnNativeFacebookListener nativeListener;

    public Facebook(Context context, String placementId, String appId, HashMap<String, String> params,
            LinearLayout container, OnAdViewListener listener) {
        super(context, placementId, appId, params, container, listener);
        this.params = params;
        // The test device id is fetched twice. When it is non-empty, it is wrapped in a
        // one-element list and registered with AdSettings.
        if (!UtilsX.getFacebookTestDeviceV2(context).isEmpty()) {
            List<String> testDevices = new ArrayList<>();
            testDevices.add(UtilsX.getFacebookTestDeviceV2(context));
            AdSettings.addTestDevices(testDevices);
        }
    }

    /**
     * These static package-level accessors let FacebookAdsListener read the private fields of its
     * owner. Each one returns the field's current reference.
     */
    static HashMap getParams(Facebook facebook) {
        return facebook.params;
    }

    static LinearLayout getAdLayout(Facebook facebook) {
        return facebook.adLayout;
    }

    static NativeAdsManager getAdsManager(Facebook facebook) {
        return facebook.adsManager;
    }

    static OnNativeFacebookListener getNativeListener(Facebook facebook) {
        return facebook.nativeListener;
    }

    static String getNetworkName(Facebook facebook) {
        return facebook.networkName;
    }

    public void getNative() {
        boolean debug = AdView.controlFlag;
        LinearLayout container = this.adContainer;
        // When AdView.controlFlag is set, the null check is skipped and removeAllViews runs on the
        // container as it is. Otherwise a missing container makes the call return without
        // requesting anything.
        if (!debug) {
            if (container == null) {
                return;
            }
            container = this.adContainer;
        }
        container.removeAllViews();
        LogUtils.log(strings[0]);
        // Requests up to five ads for the placement. The manager is stored on the instance so the
        // listener can fetch it back through getAdsManager, and each call replaces the previous
        // one.
        this.adsManager = new NativeAdsManager(this.context, this.placementId, 5);
        this.adsManager.setListener(new FacebookAdsListener(this));
        // The request is logged before loading starts. The listener later logs either an error
        // event or a display event under the same network name.
        NetworkUtils.logAdRequest(this.context, this.appId, this.networkName, strings[2]);
        // MediaCacheFlag.ALL asks the SDK to cache all ad media as part of the load.
        this.adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Must be set before showAd, because getNative clears this container and the listener adds
     * views to it.
     */
    public void setAdContainer(LinearLayout container) {
        this.adContainer = container;
    }

    /**
     * Must be non-null before a load succeeds, because onAdsLoaded calls equals on it to choose
     * the view height.
     */
    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public void setListener(InternalAdListerner listener) {
        this.adListener = listener;
    }

    /**
     * Showing is the same as loading: each call clears the container and starts a new request.
     */
    @Override
    public void showAd() {
        this.getNative();
    }

    // Decodes the string table.
    static {
        // Cuts the encoded source into consecutive chunks. The first length is the initial
        // chunkLength, and each later length is the character right after the previous chunk.
        // Every character is XORed with one of seven key values chosen by its position modulo 7,
        // and the result is interned and stored in order. The loop ends when the next offset
        // reaches the source length.
        String[] decoded = new String[3];
        int sourceLength = "".length();
        int offset = -1;
        char chunkLength = '\u0015';
        int count = 0;

        outer:
        while (true) {
            int start = offset + 1;
            char[] chars = ""
                    .substring(start, start + chunkLength).toCharArray();
            int charCount = chars.length;
            int pos;
            int state;
            // Both branches lead to XOR decoding. A longer chunk first passes through the end
            // check, which is false at pos 0.
            if (charCount <= 1) {
                pos = 0;
                state = 0;
            } else {
                pos = 0;
                state = 1;
            }

            while (true) {
                if (state == 0) {
                    int index = pos;
                    char[] buffer = chars;

                    while (true) {
                        char current = buffer[pos];
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 7;
                                break;
                            case 1:
                                key = 41;
                                break;
                            case 2:
                                key = 48;
                                break;
                            case 3:
                                key = 115;
                                break;
                            case 4:
                                key = 49;
                                break;
                            case 5:
                                key = 64;
                                break;
                            default:
                                key = 103;
                                break;
                        }

                        buffer[pos] = (char) (key ^ current);
                        pos = index + 1;
                        // For a non-empty chunk this exits after decoding one character, and
                        // control returns to the end check. The lines below run only when
                        // charCount is zero.
                        if (charCount != 0) {
                            break;
                        }

                        buffer = chars;
                        index = pos;
                        pos = charCount;
                    }
                    state = 1;
                    continue;
                }

                if (charCount <= pos) {
                    String value = new String(chars).intern();
                    int nextCount = count + 1;
                    decoded[count] = value;
                    offset = chunkLength + start;
                    // Another chunk exists only while offset is before the end of the source. The
                    // character at offset gives that chunk's length.
                    if (offset < sourceLength) {
                        chunkLength = ""
                                .charAt(offset);
                        count = nextCount;
                        break;
                    }

                    strings = decoded;
                    break outer;
                }

                state = 0;
            }
        }
    }
}
