/*
 * Stand-in for the alert-ad library's pop-up (an outside ad SDK): shows the ad item's JSON
 * ("alertItemJson") as text. Nothing starts it here, since the alert-ad stand-in brings no ad.
 */
package com.brinedor.alertAdLib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TAlertAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("alertItemJson"));
        setContentView(text);
    }
}
