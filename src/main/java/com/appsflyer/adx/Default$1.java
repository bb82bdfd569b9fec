package com.appsflyer.adx;

import android.app.Activity;

import com.appsflyer.adx.utils.LogUtils;
import com.appsflyer.adx.utils.NetworkUtils;
import com.appsflyer.adx.utils.UtilsX;

import java.util.Map;

import org.json.JSONObject;

class Default$1 implements Runnable {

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

    Default$1(Default defaultAd) {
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

                ((Activity) owner.context).runOnUiThread(new Default$1$1(this, response));

            }

        } catch (Exception e) {
            owner.adContainer.removeAllViews();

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
}
