/*
 * Shows a grid of text-bubble backgrounds held locally, with a fixed no-background entry first,
 * followed by whatever FontTextManager's background array holds, plus a more button. The grid and
 * the more button share one listener: setListener hands it to the grid, and the button reads the
 * stored field when it is clicked. refreshLocalData rebuilds the same list, so backgrounds added
 * after init appear.
 */
package com.brinedor.fotoproedit.activity.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calmedex.activity.R;

import java.util.ArrayList;

public class FontTLocalBgView extends FrameLayout {

    FontTBgGridView mGridview;
    FontTBgGridView.Listener mListener;
    Button mBtnMore;
    
    /**
     * init has already located the grid, so the listener is passed straight through; a later call
     * replaces the one the more button uses.
     */
    public void setListener(FontTBgGridView.Listener listener)
    {
    	mListener = listener;
    	mGridview.setListener(listener);
    }
    public FontTLocalBgView(Context context){
        super(context);
        init();
    }


    public FontTLocalBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


	/**
	 * Builds the entry meaning no background (hasBg false, a bundled asset icon), so the grid has
	 * an item even when the manager holds no backgrounds.
	 */
	private FontOnlineInfo getNoBgInfo(){
    	FontOnlineInfo noBgInfo = new FontOnlineInfo();
    	noBgInfo.hasBg = false;
    	noBgInfo.icon = "textbgRes/gr_text_bubble_none.png";
    	noBgInfo.isLocalOnlineRes = false;
    	return noBgInfo;
    }
    
    private void init(){
        LayoutInflater layoutInflater = 
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_font_local_bg, this, true);
        
        
        mGridview = (FontTBgGridView) findViewById(R.id.mbggridview);
        mGridview.setNoScroll(true);
        
        ArrayList<FontOnlineInfo> list = new ArrayList<FontOnlineInfo>();
        // The no-background entry goes first, so with two stored backgrounds the grid shows three
        // items.
        list.add(getNoBgInfo());
        
        ArrayList<FontOnlineInfo> bgArr = FontTextManager.instance().bgArray();
        if(bgArr!= null && bgArr.size()>0){
        	list.addAll(bgArr);
        }
        
        mGridview.setData(list);
        
        mBtnMore = (Button) findViewById(R.id.mBtnMore);
        
        mBtnMore.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The null check lets the button be tapped before setListener is called without a
				// crash.
				if(mListener != null){
					mListener.onMoreClick();
				}
				
			}
		});
        
    }
    
    
    /**
     * Repeats init's list building; call it after the manager's background array changes.
     */
    public void refreshLocalData(){
    	ArrayList<FontOnlineInfo> list = new ArrayList<FontOnlineInfo>();
        list.add(getNoBgInfo());
        
        ArrayList<FontOnlineInfo> bgArr = FontTextManager.instance().bgArray();
        if(bgArr != null && bgArr.size()>0){
        	list.addAll(bgArr);
        }
        
        mGridview.setData(list);
    }
    
}
