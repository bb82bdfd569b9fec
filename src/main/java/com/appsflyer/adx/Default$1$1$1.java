package com.appsflyer.adx;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.adx.utils.NetworkUtils;

class Default$1$1$1 extends WebViewClient {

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

    final Default$1$1 owner;

    Default$1$1$1(Default$1$1 owner) {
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
        owner.owner.owner.context.startActivity(intent);

        return true;
    }
}
