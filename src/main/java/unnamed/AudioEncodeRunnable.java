/*
 * prepare opens the microphone before the base class creates the codec. startRecording starts the
 * clock, the microphone and a reader thread, which hands each chunk to encode stamped with the
 * time since start. stopRecording ends the thread, stops the microphone, then lets the base class
 * send end of stream and release the codec. The constructor registers this track with the muxer
 * through the base class.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;

/** The audio track: AAC from the microphone (44100 Hz mono), read on its own thread. */
public class AudioEncodeRunnable extends BaseEncoder {
    public interface AudioEncodeRunListener {
        void onAudioProgress(long recorded, long total);

        void onAudioRecordState(boolean recording, long time);
    }

    private static final int SAMPLE_RATE = 44100;
    private final AudioEncodeRunListener runListener;
    private AudioRecord audioRecord;
    private Thread thread;

    public AudioEncodeRunnable(VideoEncoder muxer, Listener listener, AudioEncodeRunListener runListener) {
        super(muxer, listener);
        this.runListener = runListener;
    }

    @Override
    protected String mimeType() {
        return MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    @Override
    protected MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType(), SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        return format;
    }

    @Override
    void prepare() throws IOException {
        // The buffer is at least 2048 bytes, the size of each read below, even when the platform
        // minimum is smaller.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // The failed recorder is released and an exception thrown before any codec is created.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("microphone unavailable");
        }
        super.prepare();
    }

    @Override
    void startRecording() {
        // super runs first so startNanos and recording are set before the thread stamps its first
        // chunk.
        super.startRecording();
        audioRecord.startRecording();
        if (runListener != null) runListener.onAudioRecordState(true, 0);
        thread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[2048];
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // recording is checked again after the blocking read, so data read after a
                    // stop is dropped.
                    if (read > 0 && recording) {
                        // Only the bytes read are copied, because encode queues the whole array it
                        // is given.
                        byte[] chunk = new byte[read];
                        System.arraycopy(buffer, 0, chunk, 0, read);
                        encode(chunk, presentationTimeUs());
                    } else {
                        // After an empty or failed read, a short sleep avoids a busy spin.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    void stopRecording() {
        // The base stopRecording returns early when recording is false, so the flag is saved here
        // and restored below.
        boolean wasRecording = recording;
        // Clearing the flag ends the reader loop; join then waits up to one second for it.
        recording = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        audioRecord.stop();
        audioRecord.release();
        if (runListener != null) runListener.onAudioRecordState(false, presentationTimeUs());
        // Restoring the flag lets super.stopRecording go on to send end of stream, release the
        // codec and notify the listener.
        recording = wasRecording;
        super.stopRecording();
    }
}
