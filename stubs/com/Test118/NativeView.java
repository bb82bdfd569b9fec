package com.Test118;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

// Stand-in for an outside native image library (not served by any registry): the camera screen
// saves its photo through a(bitmap, path, quality); here Bitmap.compress writes that JPEG.
public class NativeView {
    public static void a(Bitmap bitmap, String path, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
