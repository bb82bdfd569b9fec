/*
 * Adds nothing to EditText; its only constructor takes attributes, which suits inflation from
 * layout XML.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The place picker's text field. */
public class TagEditText extends EditText {

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
