package com.brinedor.prismalib.engine;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the art-style processing server / engine (not reachable or rebuilt here): each
 * style returns a stylised copy of the photo computed on the CPU. Style 0 is a pencil sketch
 * (edge strength in grey), 1 a mosaic of 12 px tiles, 2 a four-level posterize.
 */
public class ArtStyleEngine {
    public static final int STYLE_COUNT = 3;

    public static Bitmap stylize(Bitmap photo, int style) {
        int w = photo.getWidth(), h = photo.getHeight();
        int[] in = new int[w * h];
        photo.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                switch (style) {
                    case 0: {
                        int g = luma(in[i]);
                        int gx = luma(in[y * w + Math.min(w - 1, x + 1)]) - g;
                        int gy = luma(in[Math.min(h - 1, y + 1) * w + x]) - g;
                        int v = 255 - Math.min(255, 4 * (Math.abs(gx) + Math.abs(gy)));
                        out[i] = Color.rgb(v, v, v);
                        break;
                    }
                    case 1: {
                        int cx = Math.min(w - 1, x / 12 * 12 + 6), cy = Math.min(h - 1, y / 12 * 12 + 6);
                        out[i] = in[cy * w + cx] | 0xff000000;
                        break;
                    }
                    default: {
                        int c = in[i];
                        out[i] = Color.rgb(level(Color.red(c)), level(Color.green(c)), level(Color.blue(c)));
                        break;
                    }
                }
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int luma(int c) {
        return (Color.red(c) * 3 + Color.green(c) * 6 + Color.blue(c)) / 10;
    }

    private static int level(int v) {
        return Math.min(255, v / 64 * 85);
    }
}
