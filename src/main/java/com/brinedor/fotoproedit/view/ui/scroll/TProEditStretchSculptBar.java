/*
 * An action bar inflated from a layout, with three tappable frames (back up, reset and save), each
 * forwarding its tap to a SculptActionListener. init inflates the layout into this FrameLayout and
 * then wires the three frames by id. Taps made before setCallback is called do nothing.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calmedex.activity.R;

public class TProEditStretchSculptBar extends FrameLayout {
      public  TProEditStretchSculptBar(Context context) {
        super(context);
          init();

    }

      public  TProEditStretchSculptBar(Context context, AttributeSet attrs) {
        super(context, attrs);
          init();

    }

    /**
     * The findViewById lookups only work after inflate has attached the layout's views to this
     * FrameLayout.
     */
    public void init(){
        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_proedit_stretch_sculpt_view,this,true);
        FrameLayout backupView=(FrameLayout)findViewById(R.id.back_up_view);
        backupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens, so whichever listener was set most
                // recently receives it.
                if(callback!=null){
                    callback.onBackUpClicked();
                }
            }
        });

        FrameLayout resetview=(FrameLayout)findViewById(R.id.reset_view);
        resetview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.onResetClicked();
                }
            }
        });

        FrameLayout saveupview=(FrameLayout)findViewById(R.id.save_up_view);
        saveupview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.onSaveUpClicked();
                }
            }
        });

    }

    /**
     * One method for each of the three frames wired in init.
     */
    public interface SculptActionListener {
        void onBackUpClicked();
        void onResetClicked();
        void onSaveUpClicked();

    }
     /**
      * Null until setCallback is called; setting null stops all three actions from being reported.
      */
     SculptActionListener callback;

    public void setCallback(SculptActionListener callback) {
        this.callback = callback;
    }
}
