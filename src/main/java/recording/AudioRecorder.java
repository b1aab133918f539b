/*
 * The record plugin's recorder: runs the capture loop (DispatchTask 7) on its own thread, writing PCM to a
 * pcm16bits or wav file, or streaming it to Dart (DispatchTask 10); states and errors go to the state stream
 * (StateEmitter, DispatchTask 11 and 12).
 */
package recording;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import app.rtsp.dispatch.DispatchTask;
import capture.CaptureTask;
import encoder.Encoder;
import kotlin.Pair;
import recorder.PcmSource;
import recorder.RecordState;
import stream.BytesEmitter;
import stream.StateEmitter;

public final class AudioRecorder extends CaptureTask implements CaptureTask.Callback {
    private final StateEmitter state;
    private final BytesEmitter bytes;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean active;
    private Thread thread;
    /** Set before start: stream to Dart instead of writing config.path. */
    public boolean stream;

    public AudioRecorder(StateEmitter state, BytesEmitter bytes) {
        this.state = state;
        this.bytes = bytes;
        callback = this;
    }

    /** Starts a capture for the config and returns once it runs or has failed. */
    public void start(RecordConfig config) {
        stop();
        this.config = config;
        paused.set(false);
        semaphore.drainPermits();
        active = true;
        CountDownLatch started = new CountDownLatch(1);
        thread = new Thread(new DispatchTask(7, this, started), "record");
        thread.start();
        try {
            started.await();
            // setup failed: the latch opens before the capture's cleanup; wait for it so isActive() is false
            if (current == null) thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Ends the capture; the file path, or null when streaming or not started. */
    public String stop() {
        if (thread == null) return null;
        active = false;
        semaphore.release();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        return stream ? null : config.path;
    }

    public void pause() {
        pauseTarget = current;
        paused.set(true);
    }

    public void resume() {
        if (paused.getAndSet(false)) {
            semaphore.release();
            state.emit(RecordState.RECORD);
        }
    }

    @Override
    public Factory factory() {
        return (c, task) -> new Pair<>(new PcmEncoder(c, stream ? bytes : null),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, c.sampleRate, c.numChannels));
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void notifyStarted() {
        state.emit(RecordState.RECORD);
    }

    @Override
    public void cleanup(PcmSource source, Encoder encoder) {
        active = false;
        if (source != null) {
            source.audio.stop();
            source.audio.release();
        }
        if (encoder != null) ((PcmEncoder) encoder).close();
        state.emit(RecordState.STOP);
    }

    @Override
    public StateEmitter getState() {
        return state;
    }

    @Override
    public void onError(Exception e) {
        main.post(new DispatchTask(12, state, e));
    }

    /** 16-bit PCM to a raw or wav file, or to the byte stream. */
    private final class PcmEncoder implements Encoder {
        private final RecordConfig config;
        private final BytesEmitter sink;
        private final boolean wav;
        private RandomAccessFile file;
        private int size;

        PcmEncoder(RecordConfig config, BytesEmitter sink) {
            wav = "wav".equals(config.encoder) && sink == null;
            if (!wav && !"pcm16bits".equals(config.encoder)) {
                throw new IllegalArgumentException("Unsupported encoder: " + config.encoder);
            }
            this.config = config;
            this.sink = sink;
        }

        @Override
        public void start() {
            if (sink != null) return;
            try {
                file = new RandomAccessFile(config.path, "rw");
                file.setLength(0);
                if (wav) file.write(new byte[44]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void encode(byte[] pcm) {
            if (sink != null) {
                main.post(new DispatchTask(10, sink, pcm));
                return;
            }
            try {
                file.write(pcm);
                size += pcm.length;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        void close() {
            if (file == null) return;
            try {
                if (wav) {
                    int channels = config.numChannels, rate = config.sampleRate;
                    ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                    h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
                            .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                            .putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                            .putShort((short) (channels * 2)).putShort((short) 16)
                            .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
                    file.seek(0);
                    file.write(h.array());
                }
                file.close();
            } catch (IOException e) {
                onError(e);
            }
        }
    }
}
