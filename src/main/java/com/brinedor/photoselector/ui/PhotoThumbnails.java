/*
 * Loads downsampled photo thumbnails into image views. load shows a cached bitmap at once or
 * clears the view, then decodes on a pool of two worker threads. The result is stored in a shared
 * cache and posted to the main thread. The view's tag records the uri it currently wants, so a
 * recycled view never shows a late result meant for an older uri.
 */
package com.brinedor.photoselector.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small square thumbnails of media-store photos for the picker grid and folder list, decoded off
 * the UI thread and kept in a memory cache.
 */
public class PhotoThumbnails {
    /**
     * Bounded by total bitmap bytes, not by entry count. sizeOf counts each bitmap's byte count
     * against a 4 MiB limit, and the least recently used entries are dropped first.
     */
    private static final LruCache<Uri, Bitmap> cache = new LruCache<Uri, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(Uri key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static void load(final ImageView view, final Uri uri, final int size) {
        view.setTag(uri);
        Bitmap cached = uri == null ? null : cache.get(uri);
        view.setImageBitmap(cached);
        if (cached != null || uri == null) {
            return;
        }
        final ContentResolver resolver = view.getContext().getContentResolver();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(resolver, uri, size);
                if (bitmap == null) {
                    return;
                }
                cache.put(uri, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips views that were rebound to another uri while the decode was
                        // running.
                        if (uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    static Bitmap decode(ContentResolver resolver, Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample while both sides would still be at least size after one more
            // halving. For 4000x3000 and size 192, the sample goes 2, 4, 8 and then stops because
            // 3000/16 is 187, so the bitmap decodes to about 500x375.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
