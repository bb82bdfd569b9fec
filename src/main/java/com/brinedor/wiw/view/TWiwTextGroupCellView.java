/*
 * Builds a list cell from an inflated layout holding a large and a small text view, with a white
 * background that turns orange while a finger is down on it. setData fills the two texts, and the
 * getters read back whatever the cell currently shows.
 */
package com.brinedor.wiw.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

public class TWiwTextGroupCellView extends FrameLayout{

    Context mContext;
    
    TextView bigTextView;
    TextView smallTextView;
    
    public TWiwTextGroupCellView(Context context) {
        super(context);
        initView(context);
    }

    public TWiwTextGroupCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TWiwTextGroupCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        
        mContext = context;
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout as a child of this FrameLayout, so the
        // findViewById calls below can find its text views.
        inflater.inflate(R.layout.view_wiwtext_group_cell, this, true);

        bigTextView = (TextView) findViewById(R.id.text_big);
        smallTextView = (TextView) findViewById(R.id.text_small);
        
        this.setBackgroundColor(Color.WHITE);
        this.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cell stays orange during down and move events; up, cancel and any other
                // action set it back to white.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setBackgroundColor(0xFFFF9431);
                }else{
                    v.setBackgroundColor(Color.WHITE);
                }
                // Returning false leaves the touch unconsumed, so the normal click handling still
                // runs and a click listener on this cell still fires.
                return false;
            }
        });
        
    }
    
    public void setData(String title, String content){
        
        // If either string is null, the cell keeps its previous text rather than showing a partial
        // update.
        if (title == null || content == null) {
            return ;
        }
        if (bigTextView == null || smallTextView == null) {
            return ;
        }
        bigTextView.setText(title);
        smallTextView.setText(content);
    }
    
    
    public String getBigString(){
       return  bigTextView.getText().toString(); 
    }
    public String getSmallString(){
        return   smallTextView.getText().toString();
    }
    
}
