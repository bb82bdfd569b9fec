package com.appsflyer.adx;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.appsflyer.adx.utils.LogUtils;

import org.json.JSONObject;

class Default$1$1 implements Runnable {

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

    final Default$1 owner;
    final JSONObject response;

    Default$1$1(Default$1 owner, JSONObject jSONObject) {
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

            mWebView.setWebViewClient(new Default$1$1$1(this));

            mWebView.setOnLongClickListener(new Default$1$1$2(this));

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


}
