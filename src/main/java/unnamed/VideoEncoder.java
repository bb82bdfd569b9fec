/*
 * Owns a MediaMuxer and the encoders added to it, and drives them in order: prepare,
 * startRecording, startCapture, stopRecording. Encoders call back into addTrack and
 * writeSampleData under the instance lock. The muxer starts only after every added encoder has
 * registered a track, and samples that arrive before that are dropped.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** An MP4 recording: one MediaMuxer fed by its encoders (video and audio tracks). */
public class VideoEncoder {
    /** Recording settings. */
    public static class VideoParam {
        /**
         * Default of 2 Mbit/s at 15 frames per second.
         */
        public int bitRate = 2000000;
        public int frameRate = 15;
    }

    private final String outputPath;
    private final VideoParam param;
    private final MediaMuxer muxer;
    private final List<BaseEncoder> encoders = new ArrayList<BaseEncoder>();
    private int tracks;
    private boolean started;

    public VideoEncoder(String path, VideoParam param) throws IOException {
        this.outputPath = path;
        // A null param falls back to the defaults.
        this.param = param != null ? param : new VideoParam();
        this.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public VideoParam getParam() {
        return param;
    }

    public String getOutputPath() {
        return outputPath;
    }

    void addEncoder(BaseEncoder encoder) {
        encoders.add(encoder);
    }

    /** Sets every encoder up; false when one of them can't be (no codec, no microphone). */
    public boolean prepare() {
        try {
            // The first encoder that throws ends the loop, so the encoders after it are not
            // prepared.
            for (BaseEncoder encoder : encoders) {
                encoder.prepare();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void startRecording() {
        for (BaseEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    /** Frames reach the video track from here on. */
    public void startCapture() {
        for (BaseEncoder encoder : encoders) {
            // Only the video encoder has a capture flag; other tracks begin with startRecording.
            if (encoder instanceof VideoEncodeRunnable) ((VideoEncodeRunnable) encoder).capturing = true;
        }
    }

    public void stopRecording() {
        for (BaseEncoder encoder : encoders) {
            encoder.stopRecording();
        }
        synchronized (this) {
            // MediaMuxer.stop throws if the muxer never started, so it is called only after a
            // start; release runs either way.
            if (started) {
                muxer.stop();
                started = false;
            }
            muxer.release();
        }
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        // With two encoders, the first track brings the count to 1 and the second to 2, which
        // equals the size and starts the muxer.
        if (++tracks == encoders.size()) {
            muxer.start();
            started = true;
        }
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples written before the muxer starts are discarded.
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }
}
