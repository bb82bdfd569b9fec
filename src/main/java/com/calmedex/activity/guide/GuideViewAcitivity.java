/*
 * Shows the intro layout and, when the start button is tapped, launches CalmedexActivity on top of
 * it without finishing itself.
 */
package com.calmedex.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmedex.activity.CalmedexActivity;
import com.calmedex.activity.R;

/** The intro screen; Start opens the home screen, which closes this one (instance). */
public class GuideViewAcitivity extends Activity {
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The live instance is published in a static field before the layout is set, so it is
        // reachable from the first callback on.
        instance = this;
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideViewAcitivity.this, CalmedexActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points here, so destroying an older
        // guide does not wipe a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
