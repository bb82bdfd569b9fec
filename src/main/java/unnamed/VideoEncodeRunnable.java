/*
 * Encodes the video track inside BaseEncoder: createFormat builds an AVC format from the muxer's
 * settings, and onFrame scales each frame to the encoder size, converts it to NV12 and hands it to
 * encode with a timestamp. Frames are dropped until both recording (set in BaseEncoder) and
 * capturing (set by VideoEncoder.startCapture) are true.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;

import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;

/** The video track: H.264 from the preview frames the renderer hands over (YUV420 semi-planar). */
public class VideoEncodeRunnable extends BaseEncoder implements BaseVideoRender.FrameSink {
    private final int width;
    private final int height;
    /**
     * volatile so that a write from the thread calling startCapture is seen by the thread
     * delivering frames.
     */
    volatile boolean capturing;
    private EGLContext eglContext;
    private int textureId;

    /**
     * The parameters come height first, then width.
     */
    public VideoEncodeRunnable(VideoEncoder muxer, Listener listener, int height, int width, boolean withSticker, VideoEncoder.VideoParam param) {
        super(muxer, listener);
        // Rounded down to even because each chroma sample covers a 2×2 block, e.g. 721 becomes
        // 720.
        this.width = width - width % 2;
        this.height = height - height % 2;
    }

    public void setEglContext(EGLContext context, int textureId) {
        this.eglContext = context;
        this.textureId = textureId;
    }

    @Override
    protected String mimeType() {
        return MediaFormat.MIMETYPE_VIDEO_AVC;
    }

    @Override
    protected MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType(), width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, muxer.getParam().bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, muxer.getParam().frameRate);
        // Asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (recording && capturing) {
            // Each frame is scaled to the encoder size and converted into a new byte array before
            // encoding.
            encode(toNv12(Bitmap.createScaledBitmap(frame, width, height, true)), presentationTimeUs());
        }
    }

    private static byte[] toNv12(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        // Full-size luma plus half that in interleaved chroma: 640×480 gives 307200 + 153600 =
        // 460800 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Integer BT.601 limited-range luma, with coefficients over 256 plus 16, which
                // keeps Y within 16 to 235.
                yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2×2 block and is written U then V,
                // the NV12 order.
                if (y % 2 == 0 && x % 2 == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
