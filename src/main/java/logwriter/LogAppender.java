/*
 * Centauri file log writer. Lines collect in a 150 KB memory-mapped buffer (header: end offset as a
 * long, format 200104 as an int, data from byte 12); flush() writes them to the log file as one
 * block: the two KeyWrapper.marker bytes, the payload length (int) and the payload, deflated by
 * compressor and AES-encrypted by encryptor. A buffer left by an earlier run is written out by
 * prepareBuffer(); flushTask repeats the flush every 15 s.
 */
package logwriter;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.util.Log;

import app.core.VariantHolder;
import app.helpers.MultiRoleHelper;
import crypto.CryptoUtil;
import keys.KeyWrapper;
import logfile.LogWriter;

public final class LogAppender implements LogWriter {
    private static final int HEADER = 12;
    private static final int FORMAT = 200104;

    public static LogAppender instance;

    public VariantHolder compressor;
    public KeyWrapper encryptor;
    public MultiRoleHelper fileHelper;
    public MappedByteBuffer buffer;
    public long writePosition = HEADER;
    public final Handler handler;
    public final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
            handler.postDelayed(this, 15000L);
        }
    };

    public LogAppender() {
        if (CryptoUtil.logFileName == null) {
            CryptoUtil.logFileName = CryptoUtil.createLogFileName(true);
        }
        HandlerThread thread = new HandlerThread("centauri-log");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public String format(String msg) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.US).format(new Date()) + msg;
    }

    @Override
    public synchronized void append(String line) {
        byte[] data = line.getBytes(StandardCharsets.UTF_8);
        if (buffer == null) {
            writeBlock(data);
            return;
        }
        if (writePosition + data.length > buffer.capacity()) {
            flush();
            if (HEADER + data.length > buffer.capacity()) {
                writeBlock(data);
                return;
            }
        }
        buffer.position((int) writePosition);
        buffer.put(data);
        writePosition += data.length;
        buffer.putLong(0, writePosition);
    }

    /** Writes what the buffer holds to the file and empties it. */
    public synchronized void flush() {
        if (buffer == null || writePosition <= HEADER) {
            return;
        }
        writeBlock(read(writePosition));
        writePosition = HEADER;
        buffer.putLong(0, HEADER);
        buffer.position(HEADER);
    }

    /** Writes out lines an earlier run left in the mapped file. */
    public void prepareBuffer() {
        long end = buffer.getLong(0);
        if (buffer.getInt(8) == FORMAT && end > HEADER && end <= buffer.capacity()) {
            writeBlock(read(end));
        }
    }

    private byte[] read(long end) {
        byte[] data = new byte[(int) end - HEADER];
        ByteBuffer view = buffer.duplicate();
        view.position(HEADER);
        view.get(data);
        return data;
    }

    private void writeBlock(byte[] data) {
        try {
            byte[] payload = compressor != null ? compressor.transform(data) : data;
            if (encryptor != null) {
                payload = encryptor.encrypt(payload);
            }
            ByteBuffer block = ByteBuffer.allocate(6 + payload.length);
            block.put(KeyWrapper.marker, 0, 2).putInt(payload.length).put(payload).flip();
            long position = fileHelper.getWritePosition(block.remaining());
            FileChannel channel = (FileChannel) fileHelper.primary;
            while (block.hasRemaining()) {
                position += channel.write(block, position);
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            Log.e("centauriComm<Log>", "write log block error: <" + e.getClass().getName() + ">" + e.getMessage());
        }
    }
}
