/*
 * Inflates the home header into itself and exposes its child views as public fields for the home
 * screen to wire up. It also starts and stops a pulse animation on the logo.
 */
package com.calmedex.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** The top of the home screen: logo, settings button, the function pager and its tips. */
public class RecommendHeadView extends RelativeLayout {
    public View tipView;
    public FrameLayout tipFrame;
    public ImageView logoImage;
    public ImageView imgSetting;
    public View layout_bottom;
    public View layout_function;
    public ViewPager pager;
    public FrameLayout homeWallContainer;

    public RecommendHeadView(Context context) {
        super(context);
        // attachToRoot is true, so the layout's children become this view's children and the
        // findViewById calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.view_home_head, this, true);
        tipView = findViewById(R.id.home_tip_view);
        tipFrame = (FrameLayout) findViewById(R.id.home_tip_frame);
        logoImage = (ImageView) findViewById(R.id.home_logo);
        imgSetting = (ImageView) findViewById(R.id.home_setting);
        layout_bottom = findViewById(R.id.home_layout_bottom);
        layout_function = findViewById(R.id.home_layout_function);
        pager = (ViewPager) findViewById(R.id.home_pager);
        homeWallContainer = (FrameLayout) findViewById(R.id.home_wall_container);
    }

    /** Pulses the logo while the home screen is in front. */
    public void animationMonkey() {
        // Alpha runs 1 → 0.6 over 800 ms, then reverses, forever, until viewStoped clears it;
        // calling this again replaces the running pulse.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.6f);
        pulse.setDuration(800);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        logoImage.startAnimation(pulse);
    }

    public void viewStoped() {
        // Stops the infinite pulse; without this call it keeps running.
        logoImage.clearAnimation();
    }
}
