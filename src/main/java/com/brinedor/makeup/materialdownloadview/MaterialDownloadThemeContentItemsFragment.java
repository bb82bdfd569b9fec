/*
 * Shows a single image in a fragment: the caller creates it through newInstance with an
 * ImageWorker, sets the image key, and onCreateView then inflates the layout and asks the worker
 * to load that key into its ImageView. The worker and key are held in plain fields that are set
 * before the view is created.
 */
package com.brinedor.makeup.materialdownloadview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmedex.activity.R;

import java.util.ArrayList;

import unnamed.ImageWorker;
import unnamed.PackItem;

public class MaterialDownloadThemeContentItemsFragment extends Fragment{
    private ArrayList<PackItem> items = new ArrayList<PackItem>();
    private ImageView imageView;
    private String imageKey;
    private ImageWorker imageWorker;
    private MaterialDownloadCell.ItemClickListener itemClickListener;
    public MaterialDownloadThemeContentItemsFragment() {
    }
    public void setImageKey(String key){
        // key must not be null, because calling toString on null throws NullPointerException.
        imageKey = key.toString();
    }
    /**
     * Stores the listener and worker directly on the new instance.
     */
    public static MaterialDownloadThemeContentItemsFragment newInstance(MaterialDownloadCell.ItemClickListener clickListener, ImageWorker imgWorker) {
        MaterialDownloadThemeContentItemsFragment fragment = new MaterialDownloadThemeContentItemsFragment();
        fragment.itemClickListener = clickListener;
        fragment.imageWorker = imgWorker;

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_content, container,  false);

        imageView = (ImageView)rootView.findViewById(R.id.imageview);
        if(imageWorker != null || imageKey != null) {
            imageWorker.loadImage(imageKey, imageView);
        }
        return rootView;
    }

}
