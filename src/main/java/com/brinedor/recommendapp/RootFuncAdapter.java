/*
 * Lists recommended functions and apps in one list and reports a tap on a row to the listener with
 * that row's typed item.
 */
package com.brinedor.recommendapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinedor.recommendapp.view.RecommendRootListItemView;

import java.util.ArrayList;

import unnamed.RecommendClickListener;

/** The home recommend list: one row per function or app; a tap tells the listener. */
public class RootFuncAdapter extends BaseAdapter {
    /**
     * Holds RecommendFuncInfo and RecommendAppInfo items. The list passed to setDatalist is kept
     * as given, and null becomes an empty list.
     */
    private ArrayList<Object> datalist = new ArrayList<Object>();
    private RecommendClickListener listener;

    public void setListener(RecommendClickListener listener) {
        this.listener = listener;
    }

    public void setDatalist(ArrayList<Object> list) {
        datalist = list == null ? new ArrayList<Object>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the old row only when it is already a RecommendRootListItemView.
        RecommendRootListItemView view = convertView instanceof RecommendRootListItemView
                ? (RecommendRootListItemView) convertView : new RecommendRootListItemView(parent.getContext());
        final Object item = datalist.get(position);
        view.bind(item);
        // A new click listener is set at each bind, so a reused row reports its current item. The
        // listener field is read at click time, so it may be set after binding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (item instanceof RecommendFuncInfo) {
                    listener.onFuncClicked((RecommendFuncInfo) item);
                } else {
                    // Anything that is not a RecommendFuncInfo is cast to RecommendAppInfo, so a
                    // tap on any other item type throws ClassCastException.
                    listener.onAppClicked((RecommendAppInfo) item);
                }
            }
        });
        return view;
    }
}
