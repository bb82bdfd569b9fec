package com.appsflyer.adx;

import android.content.Context;
import android.widget.LinearLayout;

import com.appsflyer.adx.utils.DeviceInfoUtils;
import com.appsflyer.adx.utils.InternalAdListerner;

import java.util.HashMap;

public class Default extends BaseAd {

    private DeviceInfoUtils deviceInfoUtils;

    private static final String defaultKey;
    private HashMap<String, String> adParams;
    private String adUnitId = defaultKey;

    // XOR-decodes the obfuscated default key at class load.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int position = index;
                char[] buffer = chars;
                while (true) {
                    char current = buffer[index];
                    int key;
                    switch (position % 7) {
                        case 0:
                            key = 35;
                            break;
                        case 1:
                            key = 4;
                            break;
                        case 2:
                            key = 96;
                            break;
                        case 3:
                            key = 91;
                            break;
                        case 4:
                            key = 24;
                            break;
                        case 5:
                            key = 123;
                            break;
                        default:
                            key = 67;
                            break;
                    }
                    buffer[index] = (char) (key ^ current);
                    index = position + 1;
                    if (length != 0) {
                        break;
                    }
                    buffer = chars;
                    position = index;
                    index = length;
                }
            } while (length > index);
        }
        defaultKey = new String(chars).intern();
    }


    static DeviceInfoUtils getDeviceInfoUtils(Default hd) {
        return hd.deviceInfoUtils;
    }

    static String getAdUnitId(Default hd) {
        return hd.adUnitId;
    }

    public Default(Context activity, String appKey, String placementId,
        HashMap<String, String> adParams, LinearLayout adContainer,
        OnAdViewListener listener) {
        super(activity, appKey, placementId, adParams, adContainer,
            listener);
        this.adParams = adParams;
        deviceInfoUtils = new DeviceInfoUtils(activity);
    }


    public void getBanner() {
        if (AdView.controlFlag || (adContainer != null)) {

            adContainer.removeAllViews();

            Thread thread = new Thread(new Default$1(this));

            thread.start();

        }

    }


    @Override
    public void showAd() {
        getBanner();
    }

    public void setAdContainer(LinearLayout adContainer) {
        this.adContainer = adContainer;
    }



    public void setAdSize(String size) {
        this.adSize = size;
    }

    public void setListener(InternalAdListerner listener) {
        this.internalListener = listener;
    }

}
