/*
 * A subclass supplies the mime type and format. The constructor registers with the muxer. prepare
 * creates, configures and starts the encoder and notifies the listener, and startRecording sets
 * time zero. Each encode call queues one buffer and drains whatever output is ready. stopRecording
 * queues end of stream, drains to it and releases the codec. encode is synchronized so that a
 * feeding thread and the final end-of-stream call do not interleave on the codec.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec track of a VideoEncoder recording: input is queued as byte buffers, output is
 * drained into the VideoEncoder's MediaMuxer once every track has its format.
 */
public abstract class BaseEncoder {
    public interface Listener {
        void onPrepared(BaseEncoder encoder);

        void onStopped(BaseEncoder encoder);
    }

    protected final VideoEncoder muxer;
    protected final Listener listener;
    protected MediaCodec codec;
    /**
     * volatile because a subclass's reader thread polls it while another thread stops recording.
     */
    protected volatile boolean recording;
    protected long startNanos;
    /**
     * Stays -1 until the codec reports its output format and the muxer assigns a track; output
     * before then is dropped.
     */
    private int trackIndex = -1;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    protected BaseEncoder(VideoEncoder muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        // Registering in the constructor lets the muxer know about this track before prepare.
        muxer.addEncoder(this);
    }

    protected abstract MediaFormat createFormat();

    protected abstract String mimeType();

    void prepare() throws IOException {
        codec = MediaCodec.createEncoderByType(mimeType());
        codec.configure(createFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        if (listener != null) listener.onPrepared(this);
    }

    void startRecording() {
        startNanos = System.nanoTime();
        recording = true;
    }

    protected long presentationTimeUs() {
        return (System.nanoTime() - startNanos) / 1000L;
    }

    /** Queues one input buffer (or the end of stream when data is null) and drains the output. */
    protected synchronized void encode(byte[] data, long ptsUs) {
        if (codec == null) return;
        // Waits up to 10 ms for an input buffer. If none is free the data is dropped, but output
        // is still drained.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            if (data == null) {
                codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                ByteBuffer buffer = codec.getInputBuffer(index);
                buffer.clear();
                // Data larger than the input buffer is cut to the buffer's remaining space.
                int size = Math.min(data.length, buffer.remaining());
                buffer.put(data, 0, size);
                codec.queueInputBuffer(index, 0, size, ptsUs, 0);
            }
        }
        drain(data == null);
    }

    private void drain(boolean endOfStream) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // During normal encoding it returns as soon as no output is ready. At end of
                // stream it tolerates up to 5 empty waits of 10 ms each for the final buffer.
                if (!endOfStream || ++idle > 5) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer assigns the track index from the codec's output format.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer out = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not written as a sample; the output format already
                    // carries it.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && trackIndex >= 0) {
                    muxer.writeSampleData(trackIndex, out, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                // The end-of-stream flag ends the final drain.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    void stopRecording() {
        // The guard makes a repeated stop, or a stop before recording began, do nothing.
        if (!recording) return;
        recording = false;
        try {
            encode(null, presentationTimeUs());
        } finally {
            codec.stop();
            codec.release();
            codec = null;
            if (listener != null) listener.onStopped(this);
        }
    }
}
