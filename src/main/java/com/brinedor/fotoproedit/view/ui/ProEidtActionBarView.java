/*
 * Inflates the editor bar layout into itself and forwards its accept and cancel buttons to one
 * ActionBarAcceptListener. Each tap calls all three methods of its group in a fixed order. Every
 * method defaults to doing nothing, so an editor overrides just the name it uses. The title and
 * the listener can be set at any time, and taps before a listener is set are ignored.
 */
package com.brinedor.fotoproedit.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

/**
 * The editors' bar: cancel on the left, the title, accept on the right.
 */
public class ProEidtActionBarView extends FrameLayout {

    /** Editors implement one of three pairs of names. */
    public interface ActionBarAcceptListener {
        default void onAccept() {
        }

        default void onCancel() {
        }

        default void onAcceptClicked() {
        }

        default void onCancelClicked() {
        }

        default void saveAndFinish() {
        }

        default void cancelEditing() {
        }
    }

    private ActionBarAcceptListener listener;
    private final TextView titleView;

    public ProEidtActionBarView(Context context) {
        this(context, null);
    }

    public ProEidtActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout to this frame; the findViewById calls below need it to be inflated
        // first.
        LayoutInflater.from(context).inflate(R.layout.view_proedit_action_bar, this, true);
        titleView = (TextView) findViewById(R.id.proedit_action_title);
        findViewById(R.id.proedit_action_accept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is onAccept, onAcceptClicked, then saveAndFinish. An editor that
                // overrides two of them gets both calls, in this order.
                if (listener != null) {
                    listener.onAccept();
                    listener.onAcceptClicked();
                    listener.saveAndFinish();
                }
            }
        });
        findViewById(R.id.proedit_action_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel follows the same scheme: onCancel, onCancelClicked, then cancelEditing.
                if (listener != null) {
                    listener.onCancel();
                    listener.onCancelClicked();
                    listener.cancelEditing();
                }
            }
        });
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    public void setOnAcceptListener(ActionBarAcceptListener l) {
        listener = l;
    }
}
