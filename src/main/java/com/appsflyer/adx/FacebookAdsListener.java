/*
 * Receives the outcome of a load started by Facebook.getNative and turns it into callbacks,
 * on-screen views and log entries. On failure it signals adListener and handler, logs a request
 * event, and writes the error code and message to the log. On success it builds
 * NativeAdViewAttributes and margins from the owner's params map. It then either adds a
 * NativeAdScrollView to the container or hands the next NativeAd to the owner's native listener,
 * and afterwards notifies listeners and logs.
 */
package com.appsflyer.adx;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.appsflyer.adx.utils.LogUtils;
import com.appsflyer.adx.utils.NetworkUtils;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;

import java.util.HashMap;

/**
 * The `FacebookAdsListener` class implements a listener for Facebook Native Ads. It handles
 * native ad events such as successful loads and failures.
 */
class FacebookAdsListener implements NativeAdsManager.Listener {

    /**
     * Decoded string table used for logging and parameter lookups.
     */
    private static final String[] strings;

    // The Facebook object that this listener belongs to.
    final Facebook owner;

    /**
     * A new instance is created for each getNative call, so each load reports back to the Facebook
     * object that started it.
     */
    FacebookAdsListener(Facebook owner) {
        this.owner = owner;
    }

    /**
     * Called when there is an error loading the ad.
     *
     * @param adError The error that occurred.
     */
    @Override
    public void onAdError(AdError adError) {
        // Both callbacks are optional, and a null adListener or handler is skipped. The request
        // event and the log line are written in every case.
        if ( this.owner.adListener  != null ){
            this.owner.adListener.onFalse();
        }
        if ( this.owner.handler  != null ){
            this.owner.handler.onError(new Ad( Facebook.getNetworkName(this.owner), this.owner.placementId) );
        }
        NetworkUtils.logAdRequest(this.owner.context, this.owner.appId, Facebook.getNetworkName(this.owner), strings[10]);
        // The error code and the error message are joined with no separator between them.
        LogUtils.log(strings[19] + Facebook.getNetworkName(this.owner) +
                strings[11] + this.owner.placementId +
                strings[21] + adError.getErrorCode() + "" + adError.getErrorMessage() );
    }

    @Override
    public void onAdsLoaded() {
        int topMargin = 0;
        // Autoplay is turned on for every ad. The colors below are added only when their keys are
        // present.
        NativeAdViewAttributes attributes = (new NativeAdViewAttributes()).setAutoplay(true);
        boolean debug = AdView.controlFlag;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and rule 15 is
        // RelativeLayout.CENTER_VERTICAL.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(15);
        // value starts as the params map itself. Each step then replaces it with the next
        // looked-up entry, so each check tests the entry fetched in the step before.
        Object value = Facebook.getParams(this.owner);

        styling:
        {
            // Unless debug is set, a null params map skips all styling and margins, which leaves
            // the margins at zero.
            if (!debug) {
                if (value == null) {
                    break styling;
                }
                value = Facebook.getParams(this.owner).get(strings[16]);
            }

            if (!debug) {
                if (value != null) {
                    // Presence is checked under one table entry and the color is read from
                    // another. Color.parseColor throws IllegalArgumentException for color text it
                    // cannot parse.
                    attributes.setTitleTextColor(Color.parseColor((String) Facebook.getParams(this.owner).get(strings[17])));
                }
                value = Facebook.getParams(this.owner).get(strings[12]);
            }

            if (!debug) {
                if (value != null) {
                    attributes.setDescriptionTextColor(Color.parseColor((String) Facebook.getParams(this.owner).get(strings[14])));
                }
                value = Facebook.getParams(this.owner).get(strings[4]);
            }

            if (!debug) {
                if (value != null) {
                    attributes.setButtonColor(Color.parseColor((String) Facebook.getParams(this.owner).get(strings[18])));
                }
                value = Facebook.getParams(this.owner).get(strings[9]);
            }

            if (!debug) {
                if (value != null) {
                    attributes.setButtonTextColor(Color.parseColor((String) Facebook.getParams(this.owner).get(strings[22])));
                }
                value = Facebook.getParams(this.owner).get(strings[0]);
            }

            // When debug is set, value still holds the params map here, so the background color is
            // read whenever that map is non-null.
            if (value != null) {
                attributes.setBackgroundColor(Color.parseColor((String) Facebook.getParams(this.owner).get(strings[20])));
            }

            HashMap map = Facebook.getParams(this.owner);
            // Margins follow the same chain. Each present entry allows the next margin to be
            // parsed with Integer.parseInt, which throws NumberFormatException for non-numeric
            // text.
            Object marginValue = map.get(strings[2]);

            int leftMargin;
            if (!debug) {
                // Example: if the checked entry is present and the read entry holds "12",
                // leftMargin is 12. If the checked entry is absent, leftMargin is 0.
                leftMargin = marginValue != null ? Integer.parseInt((String) Facebook.getParams(this.owner).get(strings[23])) : 0;
                marginValue = Facebook.getParams(this.owner).get(strings[15]);
            } else {
                leftMargin = 0;
            }

            int rightMargin;
            if (!debug) {
                rightMargin = marginValue != null ? Integer.parseInt((String) Facebook.getParams(this.owner).get(strings[8])) : 0;
                marginValue = Facebook.getParams(this.owner).get(strings[13]);
            } else {
                rightMargin = 0;
            }

            int bottomMargin;
            if (!debug) {
                bottomMargin = marginValue != null ? Integer.parseInt((String) Facebook.getParams(this.owner).get(strings[3])) : 0;
                marginValue = Facebook.getParams(this.owner).get(strings[5]);
            } else {
                bottomMargin = 0;
            }

            // When debug is set, the left, right and bottom margins are zero. The top margin is
            // parsed from the first margin lookup, because the chain never advances.
            if (!debug) {
                if (marginValue != null) {
                    marginValue = Facebook.getParams(this.owner).get(strings[6]);
                    topMargin = Integer.parseInt((String) marginValue);
                }
            } else {
                topMargin = Integer.parseInt((String) marginValue);
            }

            // setMargins takes its values in the order left, top, right, bottom.
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        }

        display:
        {
            if (!debug) {
                // Without an ad layout, the SDK's scroll view renders the ads held by the manager.
                // The native listener is not called on this path.
                if (Facebook.getAdLayout(this.owner) == null) {
                    NativeAdScrollView scrollView;
                    // adSize must be non-null. One specific size gets HEIGHT_100 views, and every
                    // other value gets HEIGHT_300.
                    if (this.owner.adSize.equals(strings[1])) {
                        scrollView = new NativeAdScrollView(this.owner.context, Facebook.getAdsManager(this.owner), NativeAdView.Type.HEIGHT_100, attributes);
                    } else {
                        scrollView = new NativeAdScrollView(this.owner.context, Facebook.getAdsManager(this.owner), NativeAdView.Type.HEIGHT_300, attributes);
                    }

                    // The view goes into adContainer, which getNative cleared before loading,
                    // using the centered layout params built above.
                    this.owner.adContainer.addView(scrollView, layoutParams);
                    break display;
                }
            }

            // Otherwise one ad is taken from the manager, and rendering is left to the native
            // listener, which also receives the container.
            NativeAd nativeAd = Facebook.getAdsManager(this.owner).nextNativeAd();
            OnNativeFacebookListener listener = Facebook.getNativeListener(this.owner);
            // When debug is not set, a null native listener is skipped. When debug is set, the
            // listener is called without that check.
            if (!debug) {
                if (listener != null) {
                    listener = Facebook.getNativeListener(this.owner);
                    listener.onSuccess(nativeAd, this.owner.adContainer);
                }
            } else {
                listener.onSuccess(nativeAd, this.owner.adContainer);
            }
        }

        // The show and display callbacks run only when debug is not set, and only after the ad has
        // been placed.
        if (!debug) {
            if (this.owner.adListener != null) {
                this.owner.adListener.onShow();
            }
        }

        if (!debug) {
            if (this.owner.handler != null) {
                this.owner.handler.onDisplayed(new Ad( Facebook.getNetworkName(this.owner), this.owner.placementId) );
            }
        }

        // The success event is logged whether or not debug is set. Only when debug is set is an
        // impression added to the static BaseAd counter.
        NetworkUtils.logAdRequest(this.owner.context, this.owner.appId, Facebook.getNetworkName(this.owner), strings[7]);
        if (debug) {
            ++BaseAd.impressionCount;
        }

    }

    // Decodes the string table.
    static {
        // Works like the decoder in Facebook, with its own seven-value key, but reads two sources
        // one after the other. While pass is -1, chunks from the first source fill the table. When
        // the first source ends, the second is loaded with a new initial chunk length and pass
        // becomes 0. Chunks are then stored until the second source ends, and the filled array is
        // assigned to strings.
        String[] decoded = new String[24];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0013';
        int offset = -1;

        outer:
        while (true) {
            int start = offset + 1;
            String chunk = source.substring(start, start + chunkLength);
            // pass decides what happens after a chunk is stored. At -1 the outer loop continues
            // over the first source, and at 0 decoding stays in the inner loop over the second.
            int pass = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int state;
                if (charCount <= 1) {
                    state = 0;
                } else {
                    state = 1;
                }

                while (true) {
                    // State 1 tests whether the chunk is finished. State 0 decodes the character
                    // at pos and then sets state back to 1.
                    if (state != 0) {
                        if (charCount <= pos) {
                            String value = new String(chars).intern();
                            int nextCount;
                            int end;
                            switch (pass) {
                                case 0:
                                    nextCount = count + 1;
                                    decoded[count] = value;
                                    end = start + chunkLength;
                                    if (end < sourceLength) {
                                        chunkLength = source.charAt(end);
                                        break;
                                    }

                                    strings = decoded;
                                    break outer;
                                default:
                                    nextCount = count + 1;
                                    decoded[count] = value;
                                    offset = start + chunkLength;
                                    if (offset < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        count = nextCount;
                                        continue outer;
                                    }

                                    source = "";
                                    sourceLength = ""
                                            .length();
                                    chunkLength = '\u0014';
                                    end = -1;
                                    break;
                            }

                            // This step serves both the switch to the second source, where end is
                            // -1 so start becomes 0, and each further chunk while pass is 0.
                            start = end + 1;
                            chunk = source.substring(start, start + chunkLength);
                            count = nextCount;
                            pass = 0;
                            break;
                        }

                        state = 0;
                        continue;
                    }

                    int index = pos;
                    char[] buffer = chars;

                    while (true) {
                        char current = buffer[pos];
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 10;
                                break;
                            case 1:
                                key = 113;
                                break;
                            case 2:
                                key = 80;
                                break;
                            case 3:
                                key = 76;
                                break;
                            case 4:
                                key = 116;
                                break;
                            case 5:
                                key = 124;
                                break;
                            default:
                                key = 33;
                                break;
                        }

                        buffer[pos] = (char) (key ^ current);
                        pos = index + 1;
                        // For a non-empty chunk this exits after one character. The statements
                        // after it are reached only when charCount is zero.
                        if (charCount != 0) {
                            state = 1;
                            break;
                        }

                        buffer = chars;
                        index = pos;
                        pos = charCount;
                    }
                }
            }
        }
    }
}
