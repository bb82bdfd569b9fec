/*
 * Callers set uris, a size bound, a request type and a listener through setters, then call execute
 * (or process). execute reports the start synchronously on the calling thread, decodes every uri
 * in order on a new thread, and posts the whole list back through a main-looper handler. decode
 * first lets BitmapConfigHelper subsample the stream by a power of two. It then builds one Matrix
 * that scales down any remaining excess and rotates by the orientation taken from the media store
 * or the file's EXIF, so at most one extra bitmap is made.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.calmedex.application.CalmedexApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes picked photo uris off the main thread into bitmaps whose longer side is at most the
 * requested size, turned upright by their EXIF (or media store) orientation. The listener hears
 * StartProcessing and DidProcessed on the main thread; a uri that cannot be decoded gives null in
 * its slot.
 */
public class BatchImageProcessor {
    private static final String TAG = "BatchImageProcessor";

    public interface CropImagesListener {
        void StartProcessing(int requestType);

        void DidProcessed(ArrayList<Bitmap> images, int requestType);
    }

    private ArrayList<Uri> imageUris;
    /**
     * Bound on the longer side in pixels. Zero or less turns off both the sample-size reduction
     * and the final scale, so images decode at full size.
     */
    private int maxSize = 1280;
    /**
     * Opaque tag handed back unchanged in both callbacks, so one listener can tell batches apart.
     */
    private int requestType;
    private CropImagesListener listener;
    /**
     * Bound to the main looper, so DidProcessed runs on the UI thread whatever thread called
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setImageUris(ArrayList<Uri> uris) {
        imageUris = uris;
    }

    public void setImages(ArrayList<Uri> uris) {
        setImageUris(uris);
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }

    public void setMaxPix(int size) {
        setMaxSize(size);
    }

    /**
     * Like the other aliases, this sets the pixel bound used by decode and nothing else.
     */
    public void setQuality(int size) {
        setMaxSize(size);
    }

    public void setImageQuality(int size) {
        setMaxSize(size);
    }

    public void setImageSize(int size) {
        setMaxSize(size);
    }

    public void setRequestType(int type) {
        requestType = type;
    }

    public void setListener(CropImagesListener l) {
        listener = l;
    }

    public void setCropImagesListener(CropImagesListener l) {
        listener = l;
    }

    public void setCropListener(CropImagesListener l) {
        listener = l;
    }

    public void setProcessListener(CropImagesListener l) {
        listener = l;
    }

    /** Decodes the uris given to setImageUris, or else those of the first list passed here. */
    @SafeVarargs
    public final void execute(ArrayList<Uri>... lists) {
        // Uris set earlier take priority over the argument. With neither, the thread still runs
        // and delivers an empty list. The list is used as given, not copied, so it must stay
        // unchanged while the worker iterates it.
        final ArrayList<Uri> uris = imageUris != null ? imageUris
                : (lists != null && lists.length > 0 && lists[0] != null ? lists[0] : new ArrayList<Uri>());
        final Context context = CalmedexApplication.appContext;
        // Runs before the worker starts, on the caller's thread.
        if (listener != null) listener.StartProcessing(requestType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> result = new ArrayList<Bitmap>();
                // The result keeps the input order and holds exactly one entry per uri.
                for (Uri uri : uris) {
                    Bitmap bitmap = null;
                    // An exception here, or a null from decode, leaves null in this slot, and the
                    // loop goes on with the next uri.
                    try {
                        bitmap = decode(context, uri, maxSize);
                    } catch (Exception e) {
                        Log.e(TAG, "cannot decode " + uri, e);
                    }
                    result.add(bitmap);
                }
                // The list is handed over only after the loop ends, so the main thread never sees
                // it half filled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // listener and requestType are read here, at delivery time, so a listener
                        // set after execute still receives the result.
                        if (listener != null) listener.DidProcessed(result, requestType);
                    }
                });
            }
        }).start();
    }

    @SafeVarargs
    public final void process(ArrayList<Uri>... lists) {
        execute(lists);
    }

    /** The uri decoded with its longer side at most maxSize, upright; null if it is no image. */
    public static Bitmap decode(Context context, Uri uri, int maxSize) throws IOException {
        // Two streams are opened because the bounds pass consumes the first; decodeSampledBitmap
        // closes both.
        InputStream bounds = context.getContentResolver().openInputStream(uri);
        InputStream data = context.getContentResolver().openInputStream(uri);
        // The sample size is a power of two that keeps both sides at or above maxSize: a 4000x3000
        // photo with a bound of 1280 is sampled by 2 to 2000x1500.
        Bitmap bitmap = BitmapConfigHelper.decodeSampledBitmap(bounds, data, maxSize, maxSize);
        if (bitmap == null) return null;
        float longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix();
        // Continuing that example, longer is 2000, so the scale is 0.64 and the image becomes
        // 1280x960 before rotation.
        if (maxSize > 0 && longer > maxSize) m.postScale(maxSize / longer, maxSize / longer);
        int degrees = orientation(context, uri);
        // postRotate after postScale rotates the already scaled image. createBitmap shifts the
        // rotated bounds back to the origin, so a 90 degree turn yields 960x1280.
        if (degrees != 0) m.postRotate(degrees);
        // With no scale and no rotation, the decoded bitmap is returned as is and no copy is made.
        if (m.isIdentity()) return bitmap;
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // createBitmap can return the very same instance; recycling it in that case would destroy
        // the result.
        if (out != bitmap) bitmap.recycle();
        return out;
    }

    /** A file's EXIF orientation, or a content uri's media store orientation, in degrees. */
    private static int orientation(Context context, Uri uri) {
        try {
            // Content uris are asked for the media store ORIENTATION column. Any exception while
            // querying is caught below and gives 0.
            if ("content".equals(uri.getScheme())) {
                Cursor c = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (c == null) return 0;
                try {
                    // An empty cursor or a null value means no rotation.
                    return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
                } finally {
                    c.close();
                }
            }
            // Other schemes are read as a file path with ExifInterface.
            if (uri.getPath() != null) {
                return (int) exifToDegrees(new ExifInterface(uri.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            }
        } catch (Exception e) {
            Log.w(TAG, "no orientation for " + uri);
        }
        return 0;
    }

    /**
     * Only the three pure rotation codes map to degrees; NORMAL, the flipped and transposed codes,
     * and any unknown value all give 0.
     */
    public static float exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
