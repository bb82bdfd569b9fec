package com.appsflyer.adx;

import com.appsflyer.adx.utils.LogUtils;
import com.appsflyer.adx.utils.NetworkUtils;
import com.appsflyer.adx.utils.UtilsX;

import java.util.Map;

class AdView$1 implements Runnable {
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

    AdView$1(AdView view) {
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
