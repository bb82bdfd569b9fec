/*
 * Lists the paths of the media store's image files, newest first, when the screen is created, and
 * shows them in a grid where a tap toggles a path in the selected list. Thumbnails are decoded one
 * at a time on a single background thread and posted back to the main thread. There each is
 * applied only if its view still shows the same path. The ok button turns the selected paths, in
 * tap order, into file Uri strings and returns them as the result; back finishes without setting a
 * result. Pending decodes are cancelled when the screen is destroyed.
 */
package com.calmedex.activity.photonewselector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Multi-photo picker for the secret album: the device's photos in a grid, at most
 * "PhotoMaxCount" of them selectable, returned as file Uri strings under "SelectUris".
 */
public class PhotoSecretSelectorActivity extends FullscreenActivity {
    public static final String ACTIVITY_NAME = "PhotoSecretSelectorActivity";

    private final ArrayList<String> photos = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_secret_selector);
        // Falls back to 9 when the caller passes no limit.
        maxCount = getIntent().getIntExtra("PhotoMaxCount", 9);
        loadPhotos();

        final PhotoAdapter adapter = new PhotoAdapter();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                // remove returns true for an already selected path, which deselects it; otherwise
                // the path is added only below the limit, so with maxCount 9 a tenth tap is
                // ignored silently.
                if (!selected.remove(path) && selected.size() < maxCount) {
                    selected.add(path);
                }
                // Redraws the visible cells so the selection frame follows the change; the tag
                // check in getView keeps their thumbnails.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> uris = new ArrayList<String>();
                for (String path : selected) {
                    // Each absolute path becomes a file: Uri string.
                    uris.add(Uri.fromFile(new File(path)).toString());
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("SelectUris", uris);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadPhotos() {
        Cursor c = null;
        try {
            // The query runs on the main thread during onCreate; only the DATA column is
            // requested, so it is read at index 0.
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows with no path, or whose path is missing or not a regular file, are skipped.
                if (path != null && new File(path).isFile()) {
                    photos.add(path);
                }
            }
        } catch (SecurityException e) {
            // no permission to read the photos: the grid stays empty
        } finally {
            // The cursor is closed on every path, including when the query throws.
            if (c != null) {
                c.close();
            }
        }
    }

    private static Bitmap decodeThumbnail(String path) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            byte[] data;
            try {
                // The whole file is read into memory once, so both decode passes use the same
                // bytes.
                data = new byte[(int) file.length()];
                file.readFully(data);
            } finally {
                file.close();
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
            // allocated.
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // Aims at about 240 px on the long side: a 4000x3000 photo gives 4000/240 = 16,
            // anything under 480 px gives 1, and the decoder rounds the value down to a power of
            // two.
            opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 240);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (IOException e) {
            // A null bitmap leaves the cell blank.
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow drops queued decodes and interrupts the running thread, so no new decode
        // starts after the screen is gone.
        executor.shutdownNow();
        super.onDestroy();
    }

    private class PhotoAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep the size, scale type and padding set when they were first made.
            final ImageView view = convertView == null ? new ImageView(PhotoSecretSelectorActivity.this) : (ImageView) convertView;
            if (convertView == null) {
                // Cell height is one third of the grid's width, or 240 px while the grid has not
                // been measured yet.
                int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(6, 6, 6, 6);
            }
            final String path = photos.get(position);
            // The selected color shows through the 6 px padding as a frame; 0 is transparent.
            view.setBackgroundColor(selected.contains(path) ? getResources().getColor(R.color.secret_dot_on) : 0);
            // The tag records which path the cell shows: a rebind to the same path keeps its
            // image, while a new path clears the old image and queues a decode.
            if (!path.equals(view.getTag())) {
                view.setTag(path);
                view.setImageBitmap(null);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = decodeThumbnail(path);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A recycled cell may have been rebound to another path while
                                // decoding, so a stale bitmap is dropped.
                                if (path.equals(view.getTag())) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
            return view;
        }
    }
}
