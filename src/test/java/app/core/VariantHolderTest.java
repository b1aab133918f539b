package app.core;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import compress.CompressBuffer;
import compress.CompressStream;

/** The log compressor (VariantHolder kind 11, set up as the log appender does): one gzip member per call. */
public class VariantHolderTest {
    static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void eachCallGivesAWholeGzipMember() throws IOException {
        VariantHolder compressor = new VariantHolder(11, false);
        compressor.primary = new CompressBuffer();
        compressor.secondary = new CompressStream((CompressBuffer) compressor.primary);

        byte[] big = new byte[20000];
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 31 % 251);
        byte[] first = compressor.transform(big);
        assertArrayEquals(big, gunzip(first));

        byte[] line = "second log line".getBytes(StandardCharsets.UTF_8);
        byte[] second = compressor.transform(line);
        assertArrayEquals("no state from the previous call", line, gunzip(second));
        assertArrayEquals(second, compressor.transform(line));
    }
}
