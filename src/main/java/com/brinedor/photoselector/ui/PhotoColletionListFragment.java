/*
 * Shows the host's folders as a list and tells the host which one was tapped. The host must
 * implement CollectionListener. onAttach takes it from the context, and onCreateView asks it for
 * all items under the given key and keeps only the PhotoCollection ones. A row tap hands back the
 * same key with the chosen collection. The selected folder is found by matching its id against
 * selectedId, which starts from the arguments and can be changed later through
 * setSelectedCollection.
 */
package com.brinedor.photoselector.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.MediaItem;
import unnamed.PhotoCollection;
import unnamed.PhotoItem;

/**
 * The folder list of a photo picker: each folder with its cover and photo count. A tap hands the
 * folder to the host's CollectionListener.
 */
public class PhotoColletionListFragment extends Fragment {

    /**
     * The key is the string from newInstance and is handed back unchanged, so one host can tell
     * several lists apart.
     */
    public interface CollectionListener {
        void onCollectionChosen(String key, Object collection);

        /**
         * May return null or a mix of item kinds; only PhotoCollection items become rows.
         */
        ArrayList<? extends MediaItem> loadAllPhotos(String key);
    }

    private String key;
    private int selectedColor;
    private long selectedId;
    private CollectionListener listener;
    /**
     * The adapter and the click handler both use row positions as indexes into this list, so it
     * must not change without notifying the adapter.
     */
    private final ArrayList<PhotoCollection> collections = new ArrayList<PhotoCollection>();
    private BaseAdapter adapter;

    public static PhotoColletionListFragment newInstance(String key, int selectedColor, int selectedId) {
        PhotoColletionListFragment fragment = new PhotoColletionListFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putInt("selectedColor", selectedColor);
        args.putLong("selectedId", selectedId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null. The list is then
        // empty and taps do nothing.
        if (context instanceof CollectionListener) {
            listener = (CollectionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        key = args.getString("key");
        selectedColor = args.getInt("selectedColor");
        selectedId = args.getLong("selectedId");
        // Cleared first so that a recreated view does not list each folder twice.
        collections.clear();
        if (listener != null) {
            ArrayList<? extends MediaItem> all = listener.loadAllPhotos(key);
            if (all != null) {
                for (MediaItem item : all) {
                    if (item instanceof PhotoCollection) collections.add((PhotoCollection) item);
                }
            }
        }
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(0xff1e1e1e);
        adapter = new CollectionAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onCollectionChosen(key, collections.get(position));
                }
            }
        });
        return list;
    }

    /**
     * Redraws the rows so the highlight color moves to the folder with this id. Before the view
     * exists, only the field changes.
     */
    public void setSelectedCollection(long id) {
        selectedId = id;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private class CollectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return collections.size();
        }

        @Override
        public Object getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return collections.get(position).getId();
        }

        /**
         * Each row is built once and then reused. Child 0 is the square cover and child 1 is the
         * label, which is why both are fetched by index below. The cover is 64 dp square and the
         * label is indented by a quarter of that.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView cover = new ImageView(context);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LinearLayout.LayoutParams(size, size));
                TextView text = new TextView(context);
                text.setPadding(size / 4, 0, 0, 0);
                row.addView(text);
            }
            PhotoCollection collection = collections.get(position);
            boolean selected = collection.getId() == selectedId;
            TextView text = (TextView) row.getChildAt(1);
            // The label is the title followed by the photo count, for example "Camera (42)".
            text.setText(collection.getTitle() + " (" + collection.getPhotos().size() + ")");
            text.setTextColor(selected ? selectedColor : 0xffffffff);
            PhotoItem cover = collection.getCover();
            // A folder without a cover passes a null uri. This clears the reused image view
            // instead of leaving the previous row's cover in it.
            PhotoThumbnails.load((ImageView) row.getChildAt(0), cover == null ? null : cover.getUri(), size);
            return row;
        }
    }
}
