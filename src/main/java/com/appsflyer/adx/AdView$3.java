package com.appsflyer.adx;

import com.appsflyer.adx.utils.LogUtils;
import com.appsflyer.adx.utils.RequestCallback;

class AdView$3 implements RequestCallback {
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

    AdView$3(AdView owner) {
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
