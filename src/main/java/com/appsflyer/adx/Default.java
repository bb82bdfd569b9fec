package com.appsflyer.adx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.appsflyer.adx.utils.DeviceInfoUtils;
import com.appsflyer.adx.utils.InternalAdListerner;
import com.appsflyer.adx.utils.LogUtils;
import com.appsflyer.adx.utils.NetworkUtils;
import com.appsflyer.adx.utils.UtilsX;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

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

            Thread thread = new Thread(new BannerRequest(this));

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

    static class BannerRequest implements Runnable {

        private static final String[] strings;

        // Decodes the obfuscated string table, which is stored in two source parts.
        static {
            String[] decoded = new String[10];
            int count = 0;
            String source = "";
            int length = ""
                    .length();
            char partLength = '\u0006';
            int offset = -1;
            outer: while (true) {
                int start = offset + 1;
                String part = source.substring(start, start + partLength);
                int stage = -1;
                while (true) {
                    char[] chars = part.toCharArray();
                    int charCount = chars.length;
                    int index = 0;
                    int checkNext;
                    if (charCount <= 1) {
                        checkNext = 0;
                    } else {
                        checkNext = 1;
                    }
                    while (true) {
                        if (checkNext != 0) {
                            if (charCount <= index) {
                                String value = new String(chars).intern();
                                int next;
                                int end;
                                switch (stage) {
                                    case 0:
                                        next = count + 1;
                                        decoded[count] = value;
                                        end = start + partLength;
                                        if (end < length) {
                                            partLength = source.charAt(end);
                                            break;
                                        }
                                        strings = decoded;
                                        break outer;
                                    default:
                                        next = count + 1;
                                        decoded[count] = value;
                                        offset = start + partLength;
                                        if (offset < length) {
                                            partLength = source.charAt(offset);
                                            count = next;
                                            continue outer;
                                        }
                                        source = "";
                                        length = ""
                                                .length();
                                        partLength = '\u0012';
                                        end = -1;
                                        break;
                                }
                                start = end + 1;
                                part = source.substring(start, start + partLength);
                                count = next;
                                stage = 0;
                                break;
                            }
                            checkNext = 0;
                            continue;
                        }
                        int position = index;
                        char[] buffer = chars;
                        while (true) {
                            char current = buffer[index];
                            int key;
                            switch (position % 7) {
                                case 0:
                                    key = 15;
                                    break;
                                case 1:
                                    key = 37;
                                    break;
                                case 2:
                                    key = 75;
                                    break;
                                case 3:
                                    key = 118;
                                    break;
                                case 4:
                                    key = 72;
                                    break;
                                case 5:
                                    key = 3;
                                    break;
                                default:
                                    key = 16;
                                    break;
                            }
                            buffer[index] = (char) (key ^ current);
                            index = position + 1;
                            if (charCount != 0) {
                                checkNext = 1;
                                break;
                            }
                            buffer = chars;
                            position = index;
                            index = charCount;
                        }
                    }
                }
            }
        }

        final Default owner;

        BannerRequest(Default defaultAd) {
            this.owner = defaultAd;
        }


        @Override
        public void run() {
            boolean debugEnabled = AdView.controlFlag;

            try {
                Map<String, String> param = Default
                        .getDeviceInfoUtils(owner)
                        .creatDeviceInfoParams();

                param.put(
                    strings[5],
                    strings[8]);
                param.put(strings[2], owner.appKey);
                param.put(strings[4], owner.placementId);
                param.put(
                    strings[9],
                    strings[3]);

                NetworkUtils.logAdRequest(
                    owner.context,
                    owner.appKey,
                    Default.getAdUnitId(owner),
                    strings[7]);

                String responseStr = NetworkUtils
                        .postEncryptedContent(
                            UtilsX.getApiUrl(),
                            param);

                JSONObject response = new JSONObject(
                    responseStr);

                if (!debugEnabled) {
                    if (response.has(strings[0])
                            && response
                                    .getInt(
                                        strings[6]) == 0) {
                        NetworkUtils.logAdRequest(
                            owner.context,
                            owner.appKey,
                            Default
                                    .getAdUnitId(owner),
                            strings[1]);
                        return;
                    }

                    ((Activity) owner.context).runOnUiThread(new ShowBanner(this, response));

                }

            } catch (Exception e) {
                owner.adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.adContainer.removeAllViews();
                    }
                });

                if (debugEnabled) {
                    owner.internalListener.onFalse();
                } else {
                    if (owner.adViewListener != null) {
                        owner.adViewListener.onError(new Ad(
                                Default
                                        .getAdUnitId(owner),
                                owner.placementId));
                    }
                    if (owner.internalListener != null) {
                        owner.internalListener.onFalse();
                    }
                }

                LogUtils.log(e);
            }
        }

        static class ShowBanner implements Runnable {

            private static final String[] strings;

            // Decodes the obfuscated string table.
            static {
                String[] decoded = new String[3];
                int length = "".length();
                int offset = -1;
                char partLength = '\u0004';
                int count = 0;
                outer: while (true) {
                    int start = offset + 1;
                    char[] chars = ""
                            .substring(start, start + partLength).toCharArray();
                    int charCount = chars.length;
                    int index;
                    int checkNext;
                    if (charCount <= 1) {
                        index = 0;
                        checkNext = 0;
                    } else {
                        index = 0;
                        checkNext = 1;
                    }
                    while (true) {
                        if (checkNext == 0) {
                            int position = index;
                            char[] buffer = chars;
                            while (true) {
                                char current = buffer[index];
                                int key;
                                switch (position % 7) {
                                    case 0:
                                        key = 20;
                                        break;
                                    case 1:
                                        key = 111;
                                        break;
                                    case 2:
                                        key = 77;
                                        break;
                                    case 3:
                                        key = 62;
                                        break;
                                    case 4:
                                        key = 27;
                                        break;
                                    case 5:
                                        key = 26;
                                        break;
                                    default:
                                        key = 9;
                                        break;
                                }
                                buffer[index] = (char) (key ^ current);
                                index = position + 1;
                                if (charCount != 0) {
                                    break;
                                }
                                buffer = chars;
                                position = index;
                                index = charCount;
                            }
                            checkNext = 1;
                            continue;
                        }
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            int next = count + 1;
                            decoded[count] = value;
                            offset = partLength + start;
                            if (offset < length) {
                                partLength = "".charAt(offset);
                                count = next;
                                break;
                            }
                            strings = decoded;
                            break outer;
                        }
                        checkNext = 0;
                    }
                }
            }

            final BannerRequest owner;
            final JSONObject response;

            ShowBanner(BannerRequest owner, JSONObject jSONObject) {
                this.owner = owner;
                this.response = jSONObject;
            }


            @Override
            public void run() {
                boolean debugEnabled = AdView.controlFlag;
                try {
                    WebView mWebView = new WebView(owner.owner.context);
                    mWebView.getSettings().setLoadWithOverviewMode(true);
                    mWebView.getSettings().setUseWideViewPort(false);
                    mWebView.getSettings().setSupportZoom(false);
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.setBackgroundColor(0x00000000);
                    mWebView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

                    mWebView.setWebViewClient(new BannerWebViewClient(this));

                    mWebView.setOnLongClickListener(new LongClickBlocker(this));

                    mWebView.loadData(
                            response.getString(strings[0]),
                            strings[1],
                            strings[2]);

                    owner.owner.adContainer.addView(mWebView);
                } catch (Exception e) {
                    owner.owner.adContainer.removeAllViews();

                    LogUtils.logError(e);
                    if (debugEnabled) {
                        owner.owner.internalListener.onFalse();
                    } else {
                        if (owner.owner.adViewListener != null) {
                            owner.owner.adViewListener.onError(new Ad(
                                    Default.getAdUnitId(owner.owner),
                                    owner.owner.placementId));
                        }
                        if (owner.owner.internalListener != null) {
                            owner.owner.internalListener.onFalse();
                        }
                    }
                }
            }

            static class BannerWebViewClient extends WebViewClient {

                private static final String[] strings;

                // Decodes the obfuscated string table.
                static {
                    String[] decoded = new String[3];
                    int length = ""
                            .length();
                    int offset = -1;
                    char partLength = '\u0005';
                    int count = 0;
                    outer: while (true) {
                        int start = offset + 1;
                        char[] chars = ""
                                .substring(start, start + partLength).toCharArray();
                        int charCount = chars.length;
                        int index;
                        int checkNext;
                        if (charCount <= 1) {
                            index = 0;
                            checkNext = 0;
                        } else {
                            index = 0;
                            checkNext = 1;
                        }
                        while (true) {
                            if (checkNext == 0) {
                                int position = index;
                                char[] buffer = chars;
                                while (true) {
                                    char current = buffer[index];
                                    int key;
                                    switch (position % 7) {
                                        case 0:
                                            key = 79;
                                            break;
                                        case 1:
                                            key = 74;
                                            break;
                                        case 2:
                                            key = 104;
                                            break;
                                        case 3:
                                            key = 116;
                                            break;
                                        case 4:
                                            key = 106;
                                            break;
                                        case 5:
                                            key = 105;
                                            break;
                                        default:
                                            key = 3;
                                            break;
                                    }
                                    buffer[index] = (char) (key ^ current);
                                    index = position + 1;
                                    if (charCount != 0) {
                                        break;
                                    }
                                    buffer = chars;
                                    position = index;
                                    index = charCount;
                                }
                                checkNext = 1;
                                continue;
                            }
                            if (charCount <= index) {
                                String value = new String(chars).intern();
                                int next = count + 1;
                                decoded[count] = value;
                                offset = partLength + start;
                                if (offset < length) {
                                    partLength = ""
                                            .charAt(offset);
                                    count = next;
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            }
                            checkNext = 0;
                        }
                    }
                }

                final ShowBanner owner;

                BannerWebViewClient(ShowBanner owner) {
                    this.owner = owner;
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    boolean debugEnabled = AdView.controlFlag;
                    super.onPageFinished(view, url);

                    if (!debugEnabled && owner.owner.owner.adViewListener != null) {
                        owner.owner.owner.adViewListener.onDisplayed(new Ad(
                                Default.getAdUnitId(owner.owner.owner),
                                owner.owner.owner.placementId));
                    }

                    NetworkUtils.logAdRequest(
                        owner.owner.owner.context,
                        owner.owner.owner.appKey,
                        Default
                                .getAdUnitId(owner.owner.owner),
                        strings[1]);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean debugEnabled = AdView.controlFlag;
                    if (!debugEnabled && owner.owner.owner.internalListener != null) {
                        owner.owner.owner.internalListener.onClick();
                    }
                    NetworkUtils.logAdRequest(
                        owner.owner.owner.context,
                        owner.owner.owner.appKey,
                        Default
                                .getAdUnitId(owner.owner.owner),
                        strings[0]);
                    Intent intent = new Intent(
                        strings[2],
                        Uri.parse(url));
                    try {
                        owner.owner.owner.context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.log(e);
                    }

                    return true;
                }
            }

            static class LongClickBlocker implements View.OnLongClickListener {

                final ShowBanner owner;

                LongClickBlocker(ShowBanner owner) {
                    this.owner = owner;
                }


                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            }
        }
    }
}
