package com.appsflyer.adx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.utils.DeviceInfoUtils;
import com.appsflyer.adx.utils.JSONUtils;
import com.appsflyer.adx.utils.LogUtils;
import com.appsflyer.adx.utils.NetworkUtils;
import com.appsflyer.adx.utils.RequestCallback;
import com.appsflyer.adx.utils.UtilsX;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdView extends RelativeLayout {

    public static boolean controlFlag;
    private LinearLayout adContainer;
    private HashMap<String, String> config = new HashMap<>();
    private RequestCallback requestCallback;
    protected OnAdViewListener adListener;
    private Handler handler;
    private Context context;
    public static final String AD_REFRESH;
    private DeviceInfoUtils deviceInfoUtils;
    private String placementId = "";
    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        int index = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkSize = '\u0003';
        int chunkStart = -1;
        l1: while (true) {
            int start = chunkStart + 1;
            String chunk = source.substring(start, start + chunkSize);
            int state = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int needsWork;
                if (charCount <= 1) {
                    needsWork = 0;
                } else {
                    needsWork = 1;
                }
                while (true) {
                    if (needsWork != 0) {
                        if (charCount <= charIndex) {
                            String value = new String(chars).intern();
                            int nextIndex;
                            int nextStart;
                            switch (state) {
                                case 0:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    nextStart = start + chunkSize;
                                    if (nextStart < sourceLength) {
                                        chunkSize = source.charAt(nextStart);
                                        break;
                                    }
                                    strings = decoded;
                                    AD_REFRESH = AdView.strings[1];
                                    break l1;
                                default:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    chunkStart = start + chunkSize;
                                    if (chunkStart < sourceLength) {
                                        chunkSize = source.charAt(chunkStart);
                                        index = nextIndex;
                                        continue l1;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkSize = '\n';
                                    nextStart = -1;
                                    break;
                            }
                            start = nextStart + 1;
                            chunk = source.substring(start, start + chunkSize);
                            index = nextIndex;
                            state = 0;
                            break;
                        }
                        needsWork = 0;
                        continue;
                    }
                    int keyIndex = charIndex;
                    char[] working = chars;
                    while (true) {
                        char ch = working[charIndex];
                        int keyCode;
                        switch (keyIndex % 7) {
                            case 0:
                                keyCode = 73;
                                break;
                            case 1:
                                keyCode = 95;
                                break;
                            case 2:
                                keyCode = 40;
                                break;
                            case 3:
                                keyCode = 105;
                                break;
                            case 4:
                                keyCode = 55;
                                break;
                            case 5:
                                keyCode = 10;
                                break;
                            default:
                                keyCode = 61;
                                break;
                        }
                        working[charIndex] = (char) (keyCode ^ ch);
                        charIndex = keyIndex + 1;
                        if (charCount != 0) {
                            needsWork = 1;
                            break;
                        }
                        working = chars;
                        keyIndex = charIndex;
                        charIndex = charCount;
                    }
                }
            }
        }
    }

    /**
     * Instantiates a new Ad view.
     * @param context the context
     * @param attrs   the attrs
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            TextView textView = new TextView(context);
            textView.setText(strings[5]);
            addView(textView);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.height = 350;
            textView.setLayoutParams(layoutParams);
            return;
        }
        this.context = context;
        AdView.this.createContainer();
        AdView.this.init();
    }

    /**
     * Instantiates a new Ad view.
     *
     * @param context     the context
     * @param bannerAdKey the banner ad key
     */
    public AdView(Context context, String bannerAdKey) {
        super(context);
        this.placementId = bannerAdKey;
        this.context = context;
        AdView.this.createContainer();
        AdView.this.init();
    }

    /**
     * Instantiates a new Ad view.
     *
     * @param context the context
     * @param adKey   the ad key
     * @param config  the config
     */
    public AdView(Context context, String adKey, HashMap<String, String> config) {
        super(context);
        this.placementId = adKey;
        this.config = config;
        this.context = context;
        AdView.this.createContainer();
        AdView.this.init();
    }

    static BaseAd createAd(AdView view, String className, String apiKey) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, ClassNotFoundException {
        return view.instantiateAd(className, apiKey);
    }

    private BaseAd instantiateAd(String className, String apiKey) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, ClassNotFoundException {
        BaseAd baseAd = null;
        try {
            Constructor<?> constructor = Class.forName(className).getConstructor(new Class[]{Context.class, String.class, String.class, HashMap.class, LinearLayout.class, OnAdViewListener.class});
            baseAd = (BaseAd) constructor.newInstance(new Object[]{AdView.this.context, apiKey, AdView.this.placementId, AdView.this.config, AdView.this.adContainer, AdView.this.adListener});
        } catch (ClassNotFoundException e) {
        }
        return baseAd;
    }

    static DeviceInfoUtils getDeviceInfo(AdView view) {
        return view.deviceInfoUtils;
    }

    private void createContainer() {
        this.adContainer = new LinearLayout(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        this.adContainer.setLayoutParams(layoutParams);
        addView(this.adContainer);
    }

    static void dispatchResponse(AdView view, String json) {
        view.handleResponse(json);
    }

    private void handleResponse(String json) {
        this.handler.post(new ResponseHandler(this, json));
    }

    static String getPlacementId(AdView view) {
        return view.placementId;
    }

    static RequestCallback getRequestCallback(AdView view) {
        return view.requestCallback;
    }

    static HashMap getConfig(AdView view) {
        return view.config;
    }

    static Handler getHandler(AdView view) {
        return view.handler;
    }

    public void init() {
        boolean flag = AdView.controlFlag;
        handler = new Handler(context.getMainLooper());
        deviceInfoUtils = new DeviceInfoUtils(context);
        requestCallback = new AdResponseCallback(this);
        // without a placement id, fall back to the one in the application's meta-data
        if (flag || placementId == null || "".equals(placementId)) {
            try {
                Bundle metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), 128).metaData;
                if (metaData != null) {
                    placementId = metaData.get(strings[2]).toString();
                }
            } catch (Exception e) {
                LogUtils.log(e);
            }
        }
        if (flag || placementId == null || "".equals(placementId)) {
            placementId = strings[0];
            LogUtils.log(new Exception(strings[3] + placementId));
        }
        if (!flag && config.containsKey(strings[4]) && !config.get(strings[1]).equals("")) {
            handler.postDelayed(new AdRefresh(this), 0L);
            return;
        }
        showAd();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /** The refresh stops with the view: its posts would otherwise keep it and its screen alive. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets ad container.
     *
     * @param adContainer the ad container
     */
    public void setAdContainer(LinearLayout adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * Sets ad listener.
     *
     * @param listener the listener
     */
    public void setAdListener(OnAdViewListener listener) {
        this.adListener = listener;
    }

    /**
     * Sets config for child components.
     * @param config A hash map containing all the configuration
     */
    public void setConfig(HashMap<String, String> config) {
        this.config = config;
    }

    /**
     * Sets ad key.
     *
     * @param adKey the ad key
     */
    public void setPlacementId(String adKey) {
        this.placementId = adKey;
    }

    /**
     * Show ad.
     */
    public void showAd() {
        new Thread(new AdRequest(this)).start();
    }

    static class AdRequest implements Runnable {
        private static final String[] strings;
        final AdView owner;

        static {
            String[] decoded = new String[4];
            int index = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkSize = '\f';
            int chunkStart = -1;
            l1: while (true) {
                int start = chunkStart + 1;
                String chunk = source.substring(start, start + chunkSize);
                int state = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int charIndex = 0;
                    int needsWork;
                    if (charCount <= 1) {
                        needsWork = 0;
                    } else {
                        needsWork = 1;
                    }
                    while (true) {
                        if (needsWork != 0) {
                            if (charCount <= charIndex) {
                                String value = new String(chars).intern();
                                int nextIndex;
                                int keyCode;
                                switch (state) {
                                    case 0:
                                        nextIndex = index + 1;
                                        decoded[index] = value;
                                        keyCode = start + chunkSize;
                                        if (keyCode < sourceLength) {
                                            chunkSize = source.charAt(keyCode);
                                            break;
                                        }
                                        strings = decoded;
                                        break l1;
                                    default:
                                        nextIndex = index + 1;
                                        decoded[index] = value;
                                        chunkStart = start + chunkSize;
                                        if (chunkStart < sourceLength) {
                                            chunkSize = source.charAt(chunkStart);
                                            index = nextIndex;
                                            continue l1;
                                        }
                                        source = "";
                                        sourceLength = "".length();
                                        chunkSize = '\u0006';
                                        keyCode = -1;
                                        break;
                                }
                                start = keyCode + 1;
                                chunk = source.substring(start, start + chunkSize);
                                index = nextIndex;
                                state = 0;
                                break;
                            }
                            needsWork = 0;
                            continue;
                        }
                        int keyIndex = charIndex;
                        char[] working = chars;
                        while (true) {
                            char ch = working[charIndex];
                            int keyCode;
                            switch (keyIndex % 7) {
                                case 0:
                                    keyCode = 76;
                                    break;
                                case 1:
                                    keyCode = 20;
                                    break;
                                case 2:
                                    keyCode = 29;
                                    break;
                                case 3:
                                    keyCode = 80;
                                    break;
                                case 4:
                                    keyCode = 97;
                                    break;
                                case 5:
                                    keyCode = 111;
                                    break;
                                default:
                                    keyCode = 21;
                                    break;
                            }
                            working[charIndex] = (char) (keyCode ^ ch);
                            charIndex = keyIndex + 1;
                            if (charCount != 0) {
                                needsWork = 1;
                                break;
                            }
                            working = chars;
                            keyIndex = charIndex;
                            charIndex = charCount;
                        }
                    }
                }
            }
        }

        AdRequest(AdView view) {
            owner = view;
        }

        @Override
        public void run() {
            boolean controlFlag = AdView.controlFlag;
            boolean paused = UtilsX.APP_IN_BACKGROUND;
            if (!controlFlag && paused) {
                paused = UtilsX.APP_EXTEND;
            }
            if (paused) {
                String message = strings[1];
                LogUtils.log(message);
                return;
            }
            try {
                Map<String, String> params = AdView.getDeviceInfo(owner).creatDeviceInfoParams();
                params.put(strings[2], strings[3]);
                params.put(strings[0], AdView.getPlacementId(owner));
                NetworkUtils.postEncryptedContent(UtilsX.getApiUrl(), params, AdView.getRequestCallback(owner));
            } catch (Exception e) {
                LogUtils.log(e);
            }
        }
    }

    static class ResponseHandler implements Runnable {
        private static final String[] strings;
        final AdView owner;
        final String json;

        static {
            String[] decoded = new String[6];
            int index = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkSize = '\u000f';
            int chunkStart = -1;
            l1: while (true) {
                int start = chunkStart + 1;
                String chunk = source.substring(start, start + chunkSize);
                int state = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int charIndex = 0;
                    int needsWork;
                    if (charCount <= 1) {
                        needsWork = 0;
                    } else {
                        needsWork = 1;
                    }
                    while (true) {
                        if (needsWork != 0) {
                            if (charCount <= charIndex) {
                                String value = new String(chars).intern();
                                int nextIndex;
                                int keyCode;
                                switch (state) {
                                    case 0:
                                        nextIndex = index + 1;
                                        decoded[index] = value;
                                        keyCode = start + chunkSize;
                                        if (keyCode < sourceLength) {
                                            chunkSize = source.charAt(keyCode);
                                            break;
                                        }
                                        strings = decoded;
                                        break l1;
                                    default:
                                        nextIndex = index + 1;
                                        decoded[index] = value;
                                        chunkStart = start + chunkSize;
                                        if (chunkStart < sourceLength) {
                                            chunkSize = source.charAt(chunkStart);
                                            index = nextIndex;
                                            continue l1;
                                        }
                                        source = "";
                                        sourceLength = "".length();
                                        chunkSize = '\u0004';
                                        keyCode = -1;
                                        break;
                                }
                                start = keyCode + 1;
                                chunk = source.substring(start, start + chunkSize);
                                index = nextIndex;
                                state = 0;
                                break;
                            }
                            needsWork = 0;
                            continue;
                        }
                        int keyIndex = charIndex;
                        char[] working = chars;
                        while (true) {
                            char ch = working[charIndex];
                            int keyCode;
                            switch (keyIndex % 7) {
                                case 0:
                                    keyCode = 90;
                                    break;
                                case 1:
                                    keyCode = 36;
                                    break;
                                case 2:
                                    keyCode = 38;
                                    break;
                                case 3:
                                    keyCode = 47;
                                    break;
                                case 4:
                                    keyCode = 113;
                                    break;
                                case 5:
                                    keyCode = 73;
                                    break;
                                default:
                                    keyCode = 12;
                                    break;
                            }
                            working[charIndex] = (char) (keyCode ^ ch);
                            charIndex = keyIndex + 1;
                            if (charCount != 0) {
                                needsWork = 1;
                                break;
                            }
                            working = chars;
                            keyIndex = charIndex;
                            charIndex = charCount;
                        }
                    }
                }
            }
        }

        ResponseHandler(AdView owner, String json) {
            this.owner = owner;
            this.json = json;
        }

        @Override
        public void run() {
            boolean controlFlag = AdView.controlFlag;
            try {
                LogUtils.log(strings[0] + json);
                JSONObject response = new JSONObject(json);
                String listKey = strings[5];
                if (!controlFlag) {
                    if (response.has(listKey) && response.getInt(strings[2]) == 0) {
                        return;
                    }
                    listKey = strings[3];
                }
                JSONArray ads = JSONUtils.sort(response.getJSONArray(listKey), new AdOrderComparator(this));
                BaseAd first = null;
                BaseAd last = null;
                for (int index = 0; index < ads.length(); index++) {
                    try {
                        JSONObject item = (JSONObject) ads.get(index);
                        String className = item.getString(strings[4]);
                        String apiKey = item.getString(strings[1]);
                        if (!controlFlag) {
                            // the first ad hands over to the second; every later ad is attached to the previous one
                            if (first == null) {
                                first = AdView.createAd(owner, className, apiKey);
                            } else if (last == null) {
                                last = AdView.createAd(owner, className, apiKey);
                                first.setAdListener(new AdView$2$2(this, last));
                            } else {
                                BaseAd next = AdView.createAd(owner, className, apiKey);
                                last.setAdListener(new AdView$2$3(this, next));
                                last = next;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.log(e);
                    }
                    if (controlFlag) {
                        break;
                    }
                }
                first.showAd();
            } catch (Exception e) {
                LogUtils.log(e);
            }
        }

        static class AdOrderComparator implements Comparator {
            private static final String[] strings;
            final ResponseHandler owner;

            static {
                String[] decoded = new String[2];
                int length = "".length();
                int chunkStart = -1;
                char chunkSize = '\b';
                int index = 0;
                l1: while (true) {
                    int start = chunkStart + 1;
                    char[] chars = "".substring(start, start + chunkSize).toCharArray();
                    int charCount = chars.length;
                    int charIndex;
                    int needsWork;
                    if (charCount <= 1) {
                        charIndex = 0;
                        needsWork = 0;
                    } else {
                        charIndex = 0;
                        needsWork = 1;
                    }
                    while (true) {
                        if (needsWork == 0) {
                            int keyIndex = charIndex;
                            char[] working = chars;
                            while (true) {
                                char ch = working[charIndex];
                                int keyCode;
                                switch (keyIndex % 7) {
                                    case 0:
                                        keyCode = 54;
                                        break;
                                    case 1:
                                        keyCode = 124;
                                        break;
                                    case 2:
                                        keyCode = 82;
                                        break;
                                    case 3:
                                        keyCode = 84;
                                        break;
                                    case 4:
                                        keyCode = 96;
                                        break;
                                    case 5:
                                        keyCode = 18;
                                        break;
                                    default:
                                        keyCode = 53;
                                        break;
                                }
                                working[charIndex] = (char) (keyCode ^ ch);
                                charIndex = keyIndex + 1;
                                if (charCount != 0) {
                                    break;
                                }
                                working = chars;
                                keyIndex = charIndex;
                                charIndex = charCount;
                            }
                            needsWork = 1;
                            continue;
                        }
                        if (charCount <= charIndex) {
                            String value = new String(chars).intern();
                            int keyIndex = index + 1;
                            decoded[index] = value;
                            chunkStart = chunkSize + start;
                            if (chunkStart < length) {
                                chunkSize = "".charAt(chunkStart);
                                index = keyIndex;
                                break;
                            }
                            strings = decoded;
                            break l1;
                        }
                        needsWork = 0;
                    }
                }
            }

            AdOrderComparator(ResponseHandler o) {
                owner = o;
            }

            @Override
            public int compare(Object o1, Object o2) {
                JSONObject rhs = (JSONObject) o1;
                JSONObject lhs = (JSONObject) o2;
                return lhs.optInt(strings[0], 0) - rhs.optInt(strings[1], 0);
            }
        }
    }

    static class AdResponseCallback implements RequestCallback {
        private static final String[] strings;
        final AdView owner;

        static {
            String[] decoded = new String[3];
            int length = "".length();
            int chunkStart = -1;
            char chunkSize = '\f';
            int index = 0;
            l1: while (true) {
                int start = chunkStart + 1;
                char[] chars = "".substring(start, start + chunkSize).toCharArray();
                int charCount = chars.length;
                int charIndex;
                int needsWork;
                if (charCount <= 1) {
                    charIndex = 0;
                    needsWork = 0;
                } else {
                    charIndex = 0;
                    needsWork = 1;
                }
                while (true) {
                    if (needsWork == 0) {
                        int keyIndex = charIndex;
                        char[] working = chars;
                        while (true) {
                            char ch = working[charIndex];
                            int keyCode;
                            switch (keyIndex % 7) {
                                case 0:
                                    keyCode = 74;
                                    break;
                                case 1:
                                    keyCode = 58;
                                    break;
                                case 2:
                                    keyCode = 64;
                                    break;
                                case 3:
                                    keyCode = 40;
                                    break;
                                case 4:
                                    keyCode = 70;
                                    break;
                                case 5:
                                    keyCode = 36;
                                    break;
                                default:
                                    keyCode = 7;
                                    break;
                            }
                            working[charIndex] = (char) (keyCode ^ ch);
                            charIndex = keyIndex + 1;
                            if (charCount != 0) {
                                break;
                            }
                            working = chars;
                            keyIndex = charIndex;
                            charIndex = charCount;
                        }
                        needsWork = 1;
                        continue;
                    }
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        int keyIndex = index + 1;
                        decoded[index] = value;
                        chunkStart = chunkSize + start;
                        if (chunkStart < length) {
                            chunkSize = ""
                                    .charAt(chunkStart);
                            index = keyIndex;
                            break;
                        }
                        strings = decoded;
                        break l1;
                    }
                    needsWork = 0;
                }
            }
        }

        AdResponseCallback(AdView owner) {
            this.owner = owner;
        }

        @Override
        public void onCompleted(String Response) {
            LogUtils.log(strings[1] + Response);
            AdView.dispatchResponse(owner, Response);
        }

        @Override
        public void onFailed() {
            String str = strings[0];
            LogUtils.log(strings[2] + str);
            AdView.dispatchResponse(owner, str);
        }
    }

    static class AdRefresh implements Runnable {
        private static final String delayKey;
        final AdView owner;

        static {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int charIndex = 0;
            if (length <= 1 || length > charIndex) {
                do {
                    int keyIndex = charIndex;
                    char[] working = chars;
                    while (true) {
                        char ch = working[charIndex];
                        int keyCode;
                        switch (keyIndex % 7) {
                            case 0:
                                keyCode = 28;
                                break;
                            case 1:
                                keyCode = 119;
                                break;
                            case 2:
                                keyCode = 94;
                                break;
                            case 3:
                                keyCode = 103;
                                break;
                            case 4:
                                keyCode = 4;
                                break;
                            case 5:
                                keyCode = 93;
                                break;
                            default:
                                keyCode = 82;
                                break;
                        }
                        working[charIndex] = (char) (keyCode ^ ch);
                        charIndex = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        working = chars;
                        keyIndex = charIndex;
                        charIndex = length;
                    }
                } while (length > charIndex);
            }
            delayKey = new String(chars).intern();
        }

        AdRefresh(AdView owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.showAd();
            AdView.getHandler(owner).postDelayed(this, Long.parseLong((String) AdView.getConfig(owner).get(delayKey)));
        }
    }
}
