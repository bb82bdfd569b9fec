package com.calmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The app's horizontal list: the comlib one, which keeps every item laid out, so the queue of
 * removed views it reports stays empty.
 */
public class HorizontalListView extends com.brinedor.comlib.ui.HorizontalListView {
    private final Queue<View> removedViewQueue = new LinkedList<View>();

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Queue<View> getQueue() {
        return removedViewQueue;
    }
}
