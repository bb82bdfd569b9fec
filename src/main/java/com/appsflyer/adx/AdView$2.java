package com.appsflyer.adx;

import com.appsflyer.adx.utils.JSONUtils;
import com.appsflyer.adx.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class AdView$2 implements Runnable {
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

    AdView$2(AdView owner, String json) {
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
            JSONArray ads = JSONUtils.sort(response.getJSONArray(listKey), new AdView$2$1(this));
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
}
