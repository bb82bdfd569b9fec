package com.calmedex.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** List of filter names for a filter strip. */
public class FilterListArrayAdapter extends ArrayAdapter<String> {

    public FilterListArrayAdapter(Context context, int resource, List<String> names) {
        super(context, resource, names);
    }
}
