/*
 * Builds a dialog from an inflated layout with an optional title, a message and up to two buttons.
 * The Builder setters store text and listeners and return the builder for chaining. create hides
 * each button that has no text and the title when it is empty. It wires each button click to its
 * stored listener, passing the dialog and the matching button constant. It returns the dialog
 * without showing it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.monsterx.R;

public class StyledDialog extends Dialog {

    public StyledDialog(Context context, int theme) {
        super(context, theme);
    }
    public static class Builder {
    	private Context context;
        /**
         * An empty title hides the title view in create.
         */
        private String title = "";
        private String message = "";
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int textColor = Color.BLACK;
        private View contentView;
        /**
         * Applied to the message view only.
         */
        private int gravity = Gravity.CENTER;
       
        
        public Builder(Context context){
        	this.context = context ;
        }
        
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        } 
        
        public Builder setPositiveButton(String text,DialogInterface.OnClickListener listener) {
        	this.positiveText = text;
        	this.positiveListener = listener;
            return this;
        }
        
        public Builder setNegativeButton(String text,DialogInterface.OnClickListener listener) {
        	this.negativeText = text;
        	this.negativeListener = listener;
            return this;
        } 
         
        public StyledDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             
            // The dialog is declared final so the click listeners below can pass it to the stored
            // listeners.
            final StyledDialog dialog = new StyledDialog(context, R.style.CustomDialogTheme);
            View layout = inflater.inflate(com.calmedex.activity.R.layout.dialog_normal_style_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            if(title.equals("")){
            	((TextView) layout.findViewById(com.mobi.sdk.R.id.title)).setVisibility(View.GONE);
            }else{
            	((TextView) layout.findViewById(com.mobi.sdk.R.id.title)).setText(title);
            	((TextView) layout.findViewById(com.mobi.sdk.R.id.title)).setVisibility(View.VISIBLE);
            }
             
            if(positiveText != null){
	            ((Button) layout.findViewById(com.calmedex.activity.R.id.positiveButton)).setText(positiveText);
	            // With text but no listener, the button is visible but this code attaches no click
	            // action. Clicks also never dismiss the dialog here; a listener has to do that.
	            if(positiveListener != null){
	            	((Button) layout.findViewById(com.calmedex.activity.R.id.positiveButton))
	                .setOnClickListener(new android.view.View.OnClickListener() {
	                            public void onClick(View v) {
	                                // Passes the dialog and BUTTON_POSITIVE, matching what
	                                // standard dialog listeners expect.
	                                positiveListener.onClick(dialog,
	                                        DialogInterface.BUTTON_POSITIVE);
	                            }
	                        });
	            }
            }else{
            	layout.findViewById(com.calmedex.activity.R.id.positiveButton).setVisibility(View.GONE);
            }
            if(negativeText != null){
	            ((Button) layout.findViewById(com.calmedex.activity.R.id.negativeButton)).setText(negativeText);
	            if(negativeListener != null){
	            	((Button) layout.findViewById(com.calmedex.activity.R.id.negativeButton))
	                .setOnClickListener(new android.view.View.OnClickListener() {
	                            public void onClick(View v) {
	                                negativeListener.onClick(dialog,
	                                        DialogInterface.BUTTON_NEGATIVE);
	                            }
	                        });
	            }
            }else{
            	layout.findViewById(com.calmedex.activity.R.id.negativeButton).setVisibility(View.GONE);
            }
        	// message starts as "", so the message view is filled even when setMessage is never
        	// called. Only an explicit null leaves the layout's own text.
        	if(message != null) {
        		((TextView) layout.findViewById(com.calmedex.activity.R.id.message)).setText(message);
            	((TextView) layout.findViewById(com.calmedex.activity.R.id.message)).setGravity(gravity);
        	}
            
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
