package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native face-beauty pass of libfotobeautyengine (not rebuilt here): the RGBA
 * pixels in the buffer get the CPU soften of ImageBeautyEngine, by the given level; the radius
 * and the face regions are not used.
 */
public class FaceBeautyEngine {
    public void process(AssetManager assets, ByteBuffer buffer, int width, int height, FaceRegionList faces,
                        boolean smooth, float radius, float level) {
        if (!smooth) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        ImageBeautyEngine.smooth(bitmap, level);
        buffer.rewind();
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
    }
}
