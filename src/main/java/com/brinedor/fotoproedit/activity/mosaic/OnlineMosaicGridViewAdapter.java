/*
 * Adapts the flat resource list into list rows of three, handing each row view the slice of
 * entries for its position. The list is the caller's own and is read on every call, so in-place
 * changes appear after notifyDataSetChanged.
 */
package com.brinedor.fotoproedit.activity.mosaic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;

import unnamed.ImageWorker3;

public class OnlineMosaicGridViewAdapter extends BaseAdapter {
    private static final String TAG = "OnlineMosaicGridViewAdapter";
    private ArrayList<TResInfo> mResInfos = null;

    private Context mContext = null;

    private ImageWorker3 mImageWorker;

    private ListView mListView;

    int numberOfChildrenInRow = 3;

    private TMosaicViewCell.ItemClickListener listener;

    public OnlineMosaicGridViewAdapter(Context context, ArrayList<TResInfo> infos, ImageWorker3 imageWorker, ListView listView, TMosaicViewCell.ItemClickListener itemListener) {

        mContext = context;
        mResInfos = infos;
        mImageWorker = imageWorker;
        mListView = listView;
        listener = itemListener;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 entries give (7 + 2) / 3 = 3 rows, the last holding one entry; an
        // empty list gives 0.
        return (mResInfos.size() + numberOfChildrenInRow - 1) / numberOfChildrenInRow;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentView = convertView;

        // New row views get the image worker and click listener once; recycled rows keep the ones
        // they were built with.
        if (currentView == null) {

            currentView = new MosaicLibraryRowView(mContext, mImageWorker);

            ((MosaicLibraryRowView)currentView).setItemClickListener(listener);
        }
        ArrayList<TResInfo> songList = new ArrayList<TResInfo>();

        // Row p starts at entry p * 3 and takes up to three entries; for 7 entries, row 2 starts
        // at 6 and receives only entry 6, so it shows one cell.
        int num = position * numberOfChildrenInRow;

        if (num < mResInfos.size()) {
            int count = numberOfChildrenInRow;

            while (count > 0) {
                if (num < mResInfos.size()) {
                    songList.add(mResInfos.get(num++));
                }
                count--;
            }

            ((MosaicLibraryRowView)currentView).handleDataInfos(songList);
        } else {
            currentView = null;
        }

        return currentView;
    }

    /**
     * Reports whether the package manager knows the named package; a NameNotFoundException leaves
     * the info null, giving false.
     */
    public boolean isAppInstalled(String string) {
        PackageInfo packageInfo = null;
        boolean installed = false;
        try {
            packageInfo = CalmedexApplication.appContext.getPackageManager().getPackageInfo(string, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(packageInfo != null) {
            installed = true;
        } else {
            installed = false;
        }
        return installed;
    }

}
