/*
 * Shows a four-column grid of square thumbnails sized from the screen width, holding its own copy
 * of a MediaItem list. The host activity is taken as GridCallback in onAttach. onCreateView fills
 * the grid from getSelectedPhotos, each tap goes to onPhotoItemChosen followed by a redraw, and
 * isPhotoItemPicked dims picked cells. The host can replace the list at any time through
 * setPhotos. If the host does not implement GridCallback, the grid stays empty and taps do
 * nothing.
 */
package com.calmedex.activity.photoselector;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brinedor.photoselector.ui.PhotoThumbnails;

import java.util.ArrayList;

import unnamed.MediaItem;
import unnamed.PhotoItem;

/**
 * The photo grid of a photo picker. It shows the host's current photos (GridCallback) and hands
 * a tapped photo back to the host.
 */
public class PhotoSelectorGridFragment extends Fragment {

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface GridCallback {
        void onGridReady();

        ArrayList<? extends MediaItem> getSelectedPhotos(String key);

        void onPhotoItemChosen(String key, MediaItem item);

        /** Marks the photos a multi-photo picker has taken. */
        default boolean isPhotoItemPicked(MediaItem item) {
            // Being a default method, it lets one-photo hosts skip it, and then nothing is dimmed.
            return false;
        }
    }

    private String key;
    private GridCallback callback;
    private final ArrayList<MediaItem> photos = new ArrayList<MediaItem>();
    private BaseAdapter adapter;

    public static PhotoSelectorGridFragment newInstance(String key) {
        PhotoSelectorGridFragment fragment = new PhotoSelectorGridFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GridCallback) {
            callback = (GridCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The key set by newInstance is passed back on every callback, so the host can tell grids
        // apart.
        key = getArguments().getString("key");
        final int columns = 4;
        // Cells are square at a quarter of the screen width, e.g. a 1080 px wide screen gives 270
        // px cells.
        final int size = getResources().getDisplayMetrics().widthPixels / columns;
        GridView grid = new GridView(getActivity());
        grid.setId(com.calmedex.activity.R.id.photo_selector_grid);
        grid.setNumColumns(columns);
        grid.setBackgroundColor(0xff1e1e1e);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids come from the items themselves rather than from their positions.
                return photos.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(parent.getContext());
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setLayoutParams(new GridView.LayoutParams(size, size));
                }
                MediaItem item = photos.get(position);
                // Picked items are drawn at 40% opacity.
                view.setAlpha(callback != null && callback.isPhotoItemPicked(item) ? 0.4f : 1f);
                // Items other than PhotoItem are loaded with a null Uri.
                PhotoThumbnails.load(view, item instanceof PhotoItem ? ((PhotoItem) item).getUri() : null, size);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onPhotoItemChosen(key, photos.get(position));
                    // Redraws the cells so the dimming follows the pick the host just made.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        if (callback != null) {
            setPhotos(callback.getSelectedPhotos(key));
        }
        return grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (callback != null) {
            // Called only after the view exists, so the host is told once the grid is built.
            callback.onGridReady();
        }
    }

    public void setPhotos(ArrayList<? extends MediaItem> list) {
        photos.clear();
        // A null list just empties the grid; the items are copied, so later changes to the host's
        // list are not shown until setPhotos runs again.
        if (list != null) {
            photos.addAll(list);
        }
        // Before onCreateView there is no adapter to notify, and onCreateView then replaces the
        // list again from getSelectedPhotos.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
