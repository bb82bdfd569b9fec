package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for the native image effects of libfotobeautyengine (not rebuilt here). Each effect
 * adjusts the given mutable bitmap on the CPU with a tone curve per channel: 11 auto levels,
 * 4 contrast (object), 6 haze removal (defog), 9 shadow lifting (retinex). Other ids leave it.
 */
public class ImageBeautyEngine {

    /** Blends a blurred copy over the bitmap; strength 0..1 is the blur's opacity. */
    public static void smooth(Bitmap bitmap, float strength) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / 6), Math.max(1, h / 6), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, w, h, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, strength))));
        new Canvas(bitmap).drawBitmap(blurred, 0, 0, paint);
        small.recycle();
        blurred.recycle();
    }

    public static void applyEffect(Bitmap bitmap, int effect, float strength) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[][] hist = new int[3][256];
        for (int c : px) {
            hist[0][(c >> 16) & 0xff]++;
            hist[1][(c >> 8) & 0xff]++;
            hist[2][c & 0xff]++;
        }
        int[][] map = new int[3][256];
        for (int ch = 0; ch < 3; ch++) {
            int lo = percentile(hist[ch], px.length, 0.005f), hi = percentile(hist[ch], px.length, 0.995f);
            for (int v = 0; v < 256; v++) {
                float t = v / 255f, out;
                switch (effect) {
                    case 11: out = hi > lo ? (v - lo) / (float) (hi - lo) : t; break;
                    case 4: out = 0.5f + (t - 0.5f) * (1 + 0.4f * strength); break;
                    case 6: {
                        float k = 0.35f * strength, air = hi / 255f;
                        out = (t - k * air) / (1 - k);
                        break;
                    }
                    case 9: out = t + strength * ((float) (Math.log1p(t * 20) / Math.log1p(20)) - t); break;
                    default: out = t;
                }
                map[ch][v] = Math.round(Math.max(0f, Math.min(1f, out)) * 255);
            }
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | (map[0][(c >> 16) & 0xff] << 16) | (map[1][(c >> 8) & 0xff] << 8) | map[2][c & 0xff];
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static int percentile(int[] hist, int total, float p) {
        int sum = 0;
        for (int v = 0; v < 256; v++) {
            sum += hist[v];
            if (sum > total * p) {
                return v;
            }
        }
        return 255;
    }
}
