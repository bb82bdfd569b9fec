/*
 * Panel of four toggle items, each bound to one boolean of a ViewFlags held by this view: cheek to
 * blur, lip to shadow, eyebrows to glow, eyes to border. initSetting loads the flags and the
 * listener. Each tap flips one flag, logs a Flurry event, updates that item's look and passes
 * mPartState to the listener.
 */
package com.brinedor.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.calmedex.activity.R;

import unnamed.ViewFlags;

public class MakeUpPartSelectedView extends FrameLayout{

	/**
	 * This is created once and never reassigned, so every listener call receives the same mutable
	 * object, and a listener that keeps it will see later toggles.
	 */
	private ViewFlags mPartState =new ViewFlags();
	private PartStateListener mListener;

	private MMakeupItemView lipItemview;
	private MMakeupItemView eyeItemview;
	private MMakeupItemView eyebrowItemview;
	private MMakeupItemView cheekItemview;
	
	public interface PartStateListener {
		
		public void onPartStateChanged(ViewFlags flag);
		
	}
	public MakeUpPartSelectedView(Context context) {
		super(context);
		init();
	}
	public MakeUpPartSelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init()
	{
		LayoutInflater infater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infater.inflate(R.layout.view_makeup_seletedpart, this, true);
		
		lipItemview = (MMakeupItemView) findViewById(R.id.lip);
		eyeItemview = (MMakeupItemView) findViewById(R.id.eyes);
		eyebrowItemview = (MMakeupItemView) findViewById(R.id.eyebrows);
		cheekItemview = (MMakeupItemView) findViewById(R.id.cheek);
		
        // All four items share one listener, which tells them apart by view id.
        cheekItemview.setOnClickListener(btnlistener);
        eyeItemview.setOnClickListener(btnlistener);
        eyebrowItemview.setOnClickListener(btnlistener);
        lipItemview.setOnClickListener(btnlistener);
        
        // When selected, each item shows the variant ending in 1; when unselected, its first
        // drawable.
        eyebrowItemview.setResourceIDWithSelctedImage(R.string.eyebrow, R.drawable.gr_onoff_brow, R.drawable.gr_onoff_brow1);
        lipItemview.setResourceIDWithSelctedImage(R.string.lip, R.drawable.gr_onoff_lip, R.drawable.gr_onoff_lip1);
        eyeItemview.setResourceIDWithSelctedImage(R.string.eye, R.drawable.gr_onoff_eye, R.drawable.gr_onoff_eye1);
        cheekItemview.setResourceIDWithSelctedImage(R.string.blusher, R.drawable.gr_onoff_blush, R.drawable.gr_onoff_blush1);
            
        
	}
	
	public void initSetting(ViewFlags flag,PartStateListener listener)
	{
		// copyFrom fills the existing mPartState instead of replacing the reference, so the object
		// the listener receives stays the same across calls.
		mPartState.copyFrom(flag);
		cheekItemview.setSelected(mPartState.blur);
		lipItemview.setSelected(mPartState.shadow);
		eyebrowItemview.setSelected(mPartState.glow);
		eyeItemview.setSelected(mPartState.border);
		
		// The listener is set after the initial setSelected calls, so loading state never fires a
		// callback; taps before initSetting toggle state but notify nobody.
		this.mListener = listener;
	}

	private OnClickListener btnlistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lip:
				FlurryAgent.logEvent("Part_BtnLip_Clicked");
				mPartState.shadow = !mPartState.shadow;
				lipItemview.setSelected(mPartState.shadow);
				break;
			case R.id.eyebrows:
				FlurryAgent.logEvent("Part_BtnEyebrows_Clicked");
				mPartState.glow = !mPartState.glow;
				eyebrowItemview.setSelected(mPartState.glow);
				break;
			case R.id.eyes:
				FlurryAgent.logEvent("Part_BtnEye_Clicked");
				mPartState.border = !mPartState.border;
				eyeItemview.setSelected(mPartState.border);
				break;
			case R.id.cheek:
				FlurryAgent.logEvent("Part_BtnCheek_Clicked");
				mPartState.blur = !mPartState.blur;
				cheekItemview.setSelected(mPartState.blur);
				break;
			default:
				break;
			}
			// An id outside the four cases toggles nothing but still notifies the listener.
			if (mListener != null) {
				mListener.onPartStateChanged(mPartState);
			}
		}
	};
}
