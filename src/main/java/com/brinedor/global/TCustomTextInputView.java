/*
 * Inflates a field and a Done button, and reports the field's full text to TextInputListener when
 * Done is tapped or the keyboard's done action fires. Both routes go through finishInput, so the
 * listener sees the same call either way. getEditText exposes the field, while setDisplayText and
 * setMaxLength change its content and its limit.
 */
package com.brinedor.global;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The text bar above the keyboard: a field limited to a maximum length and a Done button. */
public class TCustomTextInputView extends LinearLayout {

    /** The screens implement one name or the other. */
    public interface TextInputListener {
        /**
         * finishInput calls only onInputFinished. Its default forwards to onTextConfirmed, so a
         * screen that overrides onInputFinished ends that forwarding unless it calls
         * onTextConfirmed itself.
         */
        default void onInputFinished(String input) {
            onTextConfirmed(input);
        }

        default void onTextConfirmed(String text) {
        }
    }

    private final EditText editText;
    private TextInputListener listener;

    public TCustomTextInputView(Context context) {
        this(context, null);
    }

    public TCustomTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, com.calmedex.activity.R.layout.view_custom_text_input, this);
        editText = (EditText) findViewById(com.calmedex.activity.R.id.input_text);
        Button done = (Button) findViewById(com.calmedex.activity.R.id.input_done);
        done.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finishInput();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed; other actions return false and get the
                // editor's normal handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishInput();
                    return true;
                }
                return false;
            }
        });
    }

    private void finishInput() {
        if (listener != null) {
            // Sends the text as it is, possibly empty; nothing is trimmed or cleared.
            listener.onInputFinished(editText.getText().toString());
        }
    }

    public void setTCustomTextInputLisener(TextInputListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    /** Longer text, typed or set, is cut to this many characters. */
    public void setMaxLength(int maxLength) {
        // Zero or a negative value sets an empty filter array, which removes the length limit and
        // any other filter the field had. A positive value likewise replaces all filters with this
        // one.
        editText.setFilters(maxLength > 0 ? new InputFilter[] { new InputFilter.LengthFilter(maxLength) } : new InputFilter[0]);
    }

    public void setDisplayText(String text) {
        editText.setText(text == null ? "" : text);
        // Reads the length after setText, so the cursor lands at the end of the text actually
        // kept, e.g. at position 10 when a 12-character text is cut to 10.
        editText.setSelection(editText.getText().length());
    }
}
