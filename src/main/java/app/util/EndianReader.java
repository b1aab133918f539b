/*
 * Reads shorts, ints and longs from a read-only file, reversing byte order when bigEndian is set.
 * Without the flag values keep RandomAccessFile's most-significant-first order; with it, bytes 01
 * 02 read as a short give 0x0201 instead of 0x0102.
 */
package app.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class EndianReader implements Closeable {
    /**
     * Set by the caller; affects every later read.
     */
    public boolean bigEndian;
    public final byte[] scratch = new byte[8];
    public final RandomAccessFile file;

    public EndianReader(File file2) throws FileNotFoundException {
        this.file = new RandomAccessFile(file2, "r");
    }

    public final short readShort() throws IOException {
        short s = this.file.readShort();
        return this.bigEndian ? (short) (((s & 255) << 8) | ((65280 & s) >>> 8)) : s;
    }

    public final int readInt() throws IOException {
        int readInt = this.file.readInt();
        return this.bigEndian ? ((readInt & -16777216) >>> 24) | ((readInt & 255) << 24) | ((65280 & readInt) << 8) | ((16711680 & readInt) >>> 8) : readInt;
    }

    @Override
    public final void close() {
        try {
            this.file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final long readLong() throws IOException {
        // The flagged path builds the value from scratch with the first byte least significant;
        // scratch is per instance, so one reader must not serve two threads at once.
        if (this.bigEndian) {
            this.file.readFully(this.scratch, 0, 8);
            return ((((long) this.scratch[7]) & 255) << 56) | ((((long) this.scratch[6]) & 255) << 48) | ((((long) this.scratch[5]) & 255) << 40) | ((((long) this.scratch[4]) & 255) << 32) | ((((long) this.scratch[3]) & 255) << 24) | ((((long) this.scratch[2]) & 255) << 16) | ((((long) this.scratch[1]) & 255) << 8) | (255 & ((long) this.scratch[0]));
        }
        return this.file.readLong();
    }
}
