/*
 * Stand-in for the ad-button library's in-app browser (an outside ad SDK): shows the page named
 * by the "webUriString" extra in a WebView.
 */
package com.brinedor.adbuttonlib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class TWebBrowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("webUriString");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
