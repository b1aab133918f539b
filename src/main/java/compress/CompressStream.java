/*
 * Gzip writer over a CompressBuffer: the caller writes header to sink, then the data; finishBlock()
 * ends the deflate stream and appends the CRC-32 and size trailer. Resetting digest and deflater
 * starts the next member.
 */
package compress;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class CompressStream extends DeflaterOutputStream {
    public final byte[] header = {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 0xff};
    public final CRC32 digest = new CRC32();
    public final Deflater deflater;
    public final OutputStream sink;

    public CompressStream(CompressBuffer sink) throws IOException {
        this(sink, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
    }

    private CompressStream(CompressBuffer sink, Deflater deflater) {
        super(sink, deflater, 512, true);
        this.deflater = deflater;
        this.sink = sink;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        digest.update(b, off, len);
    }

    public void finishBlock() throws IOException {
        finish();
        long crc = digest.getValue();
        long size = deflater.getBytesRead();
        byte[] trailer = new byte[8];
        for (int i = 0; i < 4; i++) {
            trailer[i] = (byte) (crc >> (8 * i));
            trailer[4 + i] = (byte) (size >> (8 * i));
        }
        sink.write(trailer);
    }
}
