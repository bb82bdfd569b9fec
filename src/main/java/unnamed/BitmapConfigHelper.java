/*
 * Stateless static helpers. Each sampled decode takes two passes: a bounds-only decode fills
 * outWidth and outHeight, calculateInSampleSize picks a power-of-two reduction, and a second
 * decode reads the pixels with it. The stream variants need two independent streams because the
 * first pass consumes its input. Around this sit pixel-format choice by heap class,
 * aspect-preserving scaling, rounded-corner masking, and a box blur that works directly on ARGB
 * int arrays.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static decode helpers: every decode is bounded by the requested size through inSampleSize.
 */
public class BitmapConfigHelper {
    private static final String TAG = "BitmapConfigHelper";

    /** RGB_565 on low-memory devices, ARGB_8888 otherwise. */
    public static Bitmap.Config getConfig(boolean lowMemory) {
        return lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }

    /** RGB_565 when the device class is at most 64 MB of heap. */
    public static Bitmap.Config getBitmapConfig(Context context) {
        android.app.ActivityManager am = context == null ? null
                : (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without a context or an ActivityManager, lowMemory is false and ARGB_8888 is chosen.
        return getConfig(am != null && am.getMemoryClass() <= 64);
    }

    /** Largest power of two that keeps both sides at or above the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A non-positive request on either side disables sampling.
        if (reqWidth <= 0 || reqHeight <= 0) return 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Comparing halves stops the loop before either side drops below the request. For 1000x800
        // and 200x200 the halves are 500 and 400; the size goes from 1 to 2 to 4 and stops there
        // because 400/4 = 100, so the decode is 250x200. Failed bounds (-1) give 1.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** null when the file is missing or no image; a size of 0 decodes at full size. */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        try {
            // The path is opened twice because the bounds pass consumes its stream;
            // decodeSampledBitmap closes both.
            return decodeSampledBitmap(new FileInputStream(path), new FileInputStream(path), reqWidth, reqHeight);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + path);
            return null;
        }
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Decodes bounded by the requested size; with allowUpscale a smaller result is scaled up to
     * fill that size, keeping its aspect.
     */
    public static Bitmap decodeResourceAllowUpscale(Resources res, int resId, int reqWidth, int reqHeight,
                                                    boolean allowUpscale) {
        Bitmap bitmap = decodeResource(res, resId, reqWidth, reqHeight);
        // The decoded bitmap comes back unchanged when upscaling is off, the request is
        // non-positive, or decoding failed.
        if (bitmap == null || !allowUpscale || reqWidth <= 0 || reqHeight <= 0) return bitmap;
        if (bitmap.getWidth() >= reqWidth && bitmap.getHeight() >= reqHeight) return bitmap;
        // The larger ratio makes both sides reach the request: 100x50 asked for 200x200 gives 4,
        // so 400x200.
        float scale = Math.max((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** A bitmap resource decoded into a BitmapDrawable; any other drawable resource as it is. */
    public static Drawable decodeResourceDrawable(Context context, int resId) {
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        // decodeResource gives null for a non-bitmap resource such as an XML drawable, so
        // getDrawable handles that case.
        return bitmap != null ? new BitmapDrawable(res, bitmap) : res.getDrawable(resId);
    }

    /** The first stream is read for the bounds and the second for the pixels; both are closed. */
    public static Bitmap decodeSampledBitmap(InputStream boundsStream, InputStream dataStream, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass returns null and only fills the bounds, consuming the stream.
            BitmapFactory.decodeStream(boundsStream, null, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(dataStream, null, options);
        } finally {
            closeQuietly(boundsStream);
            closeQuietly(dataStream);
        }
    }

    public static Bitmap decodeSampled(InputStream boundsStream, InputStream dataStream, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(boundsStream, dataStream, reqWidth, reqHeight);
    }

    /**
     * Same two passes on byte arrays. Arrays are not consumed, so both arguments may be the same
     * array.
     */
    public static Bitmap decodeSampledBitmap(byte[] boundsData, byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(boundsData, 0, boundsData.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
        // where the mask is opaque, leaving transparent corners. The output is always ARGB_8888,
        // and the input is left untouched.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Fits the bitmap inside width x height, keeping its aspect. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // The smaller ratio fits the bitmap inside: 400x200 into 100x100 gives 0.25, so 100x50.
        // max(1, ...) keeps a side from rounding to zero.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /** Box blur of the given radius (horizontal then vertical pass) on an ARGB copy. */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Two int arrays of w*h are held at once. Each output pixel re-sums its whole window, so
        // the cost grows with w*h*radius.
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        source.getPixels(pix, 0, w, 0, 0, w, h);
        boxPass(pix, tmp, w, h, radius, true);
        // The horizontal pass writes into tmp and the vertical pass reads it back into pix, so the
        // result is a (2r+1) square box blur; radius 0 copies the pixels.
        boxPass(tmp, pix, w, h, radius, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // Windows are clipped at the edges, and n counts only pixels inside them, so edge
                // pixels average fewer neighbours instead of padding.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps alpha non-negative for pixels whose top bit is set.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each truncated average stays within 0..255, so packing the channels back cannot
                // spill into a neighbouring channel.
                out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
