package com.appsflyer.adx;

import java.util.Comparator;

import org.json.JSONObject;

class AdView$2$1 implements Comparator {
    private static final String[] strings;
    final AdView$2 owner;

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

    AdView$2$1(AdView$2 o) {
        owner = o;
    }

    @Override
    public int compare(Object o1, Object o2) {
        JSONObject rhs = (JSONObject) o1;
        JSONObject lhs = (JSONObject) o2;
        return lhs.optInt(strings[0], 0) - rhs.optInt(strings[1], 0);
    }
}
