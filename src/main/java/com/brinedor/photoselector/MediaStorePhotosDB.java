/*
 * Builds photo collections from the media store's images, newest first by DATE_TAKEN. load runs
 * one query that fills both the all-photos list and one collection per bucket, then swaps the
 * whole list under the lock. reload re-queries one bucket, or every image for ALL_PHOTOS_ID, and
 * refills the existing collection in place. The getters and both swaps synchronize on this object,
 * while the queries run outside the lock, so a slow query does not block the getters.
 */
package com.brinedor.photoselector;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.PhotoCollection;
import unnamed.PhotoItem;

/**
 * The photos of the device's media store, grouped by folder. The first collection holds all
 * photos; the others are the folders (buckets) in the order their newest photo comes.
 */
public class MediaStorePhotosDB {
    /**
     * Id of the all-photos collection; reload turns it into a query with no bucket filter.
     */
    public static final long ALL_PHOTOS_ID = -1;

    private static MediaStorePhotosDB instance;

    private final ArrayList<PhotoCollection> collections = new ArrayList<PhotoCollection>();

    public static synchronized MediaStorePhotosDB getInstance() {
        if (instance == null) {
            instance = new MediaStorePhotosDB();
        }
        return instance;
    }

    public synchronized ArrayList<PhotoCollection> getCollections() {
        // Returns a copy of the list, so later loads don't change it; the collections inside are
        // the shared objects that reload refills.
        return new ArrayList<PhotoCollection>(collections);
    }

    public synchronized PhotoCollection getCollection(long id) {
        for (PhotoCollection c : collections) {
            if (c.getId() == id) {
                return c;
            }
        }
        return null;
    }

    /** Reads every photo of the media store; false when the store can't be queried. */
    public boolean load(ContentResolver resolver, String allPhotosTitle) {
        ArrayList<PhotoItem> all = new ArrayList<PhotoItem>();
        LinkedHashMap<Long, PhotoCollection> buckets = new LinkedHashMap<Long, PhotoCollection>();
        // On failure the old collections stay as they were.
        if (!query(resolver, null, all, buckets)) {
            return false;
        }
        PhotoCollection allPhotos = new PhotoCollection(ALL_PHOTOS_ID, allPhotosTitle);
        allPhotos.getPhotos().addAll(all);
        synchronized (this) {
            collections.clear();
            collections.add(allPhotos);
            // Buckets keep insertion order, which follows the newest-first query, so the folder
            // with the most recent photo comes first.
            collections.addAll(buckets.values());
        }
        return true;
    }

    /** Reads one collection again, keeping the same object so that its holders see the change. */
    public boolean reload(ContentResolver resolver, long id) {
        PhotoCollection collection = getCollection(id);
        if (collection == null) {
            // Only a collection from the last load can be reloaded; an unknown id returns false.
            return false;
        }
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        // Passing no bucket map skips grouping, so reloading all photos does not rebuild the
        // folders.
        if (!query(resolver, id == ALL_PHOTOS_ID ? null : id, photos, null)) {
            return false;
        }
        synchronized (this) {
            collection.getPhotos().clear();
            collection.getPhotos().addAll(photos);
        }
        return true;
    }

    private boolean query(ContentResolver resolver, Long bucketId, ArrayList<PhotoItem> photos,
                          LinkedHashMap<Long, PhotoCollection> buckets) {
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN};
        String selection = bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = bucketId == null ? null : new String[]{String.valueOf(bucketId)};
        Cursor cursor = null;
        try {
            cursor = resolver.query(base, projection, selection, args,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor == null) {
                return false;
            }
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 bucket id, 2 bucket name, 3 file
                // name, 4 date taken.
                long id = cursor.getLong(0);
                PhotoItem item = new PhotoItem(id, cursor.getString(3),
                        ContentUris.withAppendedId(base, id), cursor.getLong(4));
                photos.add(item);
                if (buckets != null) {
                    long bucket = cursor.getLong(1);
                    PhotoCollection collection = buckets.get(bucket);
                    if (collection == null) {
                        collection = new PhotoCollection(bucket, cursor.getString(2));
                        buckets.put(bucket, collection);
                    }
                    // The same PhotoItem object goes into both the flat list and its bucket.
                    collection.getPhotos().add(item);
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
