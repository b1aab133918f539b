/*
 * Locates a ZIP file's end of central directory record by reading the file's tail and scanning
 * backward for its signature. findEocd first reads only the last 22 bytes, the size of a record
 * with no comment. Only if that fails does it read up to 0xffff more bytes to allow for a trailing
 * comment. The matched record goes to ZipEndRecord.parse as a little-endian slice, together with
 * its absolute file offset. The other helpers read central directory fields and unsigned values
 * from little-endian buffers, and test for a ZIP64 locator just before the record.
 */
package com.belmeno.mgpa.gradish;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ZipEocdReader {

    /**
     * Finds the end of central directory record (EOCD) and returns its contents,
     * or null if it is not found.
     *
     * @throws IOException
     *            if an I/O error occurs.
     */
    public static ZipEndRecord findEocd(RandomAccessFile raf) throws IOException {
        // Assume no ZIP comment and look for EOCD.
        if (raf.length() < 22) {
            return null;
        }
        // A zero comment limit reads exactly 22 bytes, which covers the common no-comment case
        // before the wider read.
        ZipEndRecord eocd = readEocd(raf, 0);
        if (eocd != null) {
            return eocd;
        }

        // In case a ZIP comment is present, search for EOCD. It cannot be more
        // than 0xffff bytes from the end of file because comment length field
        // is 2-byte.
        return readEocd(raf, 0xffff);
    }

    /**
     * Finds the end of central directory record (EOCD).
     *
     * @param zipBuf
     *            byte buffer containing the end of the ZIP file
     * @return the offset of the EOCD record within the buffer, or -1 if not found
     */
    private static int findEocdOffset(ByteBuffer zipBuf) {
        checkLittleEndian(zipBuf);

        int capacity = zipBuf.capacity();
        if (capacity < 22) {
            return -1;
        }
        // The scan starts where a record with no comment would begin and moves back one byte per
        // step. A hit also needs the comment length at offset 20 to equal the bytes left after the
        // 22-byte record, which rejects signature bytes found inside a comment. Example: capacity
        // 100 gives a start of 78; at ii=5 the candidate sits at 73, and its comment length must
        // be 5 so it ends exactly at 100.
        int endOffsetMinusSigSize = capacity - 22;
        // The scan is bounded by the largest length a 2-byte comment field can hold and by the
        // start of the buffer.
        int stopOffset = Math.min(endOffsetMinusSigSize, 0xffff);
        for (int ii = 0; ii <= stopOffset; ii++) {
            int eocdOffset = endOffsetMinusSigSize - ii;
            if (zipBuf.getInt(eocdOffset) == 0x06054b50 &&
                    readUnsignedShort(zipBuf, eocdOffset + 20) == ii) {
                return eocdOffset;
            }
        }
        return -1;
    }

    /**
     * Returns the offset of the Central Directory taken from the EOCD record.
     *
     * @param zipEndBuf
     *            buffer with {@link ByteOrder#LITTLE_ENDIAN} and starting on the
     *            EOCD record
     */
    public static long getCentralDirectoryOffset(ByteBuffer zipEndBuf) {
        checkLittleEndian(zipEndBuf);

        // Offset 16 of the record holds the 4-byte central directory offset. It is read relative
        // to the buffer position, which must sit on the start of the record.
        return readUnsignedInt(zipEndBuf, zipEndBuf.position() + 16);
    }

    /**
     * Returns the size of the Central Directory taken from the EOCD record.
     *
     * @param zipEndBuf
     *            buffer with {@link ByteOrder#LITTLE_ENDIAN} and starting on the
     *            EOCD record
     */
    public static long getCentralDirectorySize(ByteBuffer zipEndBuf) {
        checkLittleEndian(zipEndBuf);

        // Offset 12 holds the 4-byte central directory size.
        return readUnsignedInt(zipEndBuf, zipEndBuf.position() + 12);
    }

    /**
     * Finds the Zip end record (EOCD) within the last {@code maxCommentSize + 22} bytes of the provided file
     * and returns it as a {@link ZipEndRecord}, or null if it is not found.
     */
    private static ZipEndRecord readEocd(RandomAccessFile raf, int maxCommentSize) throws IOException {
        if (maxCommentSize < 0 || maxCommentSize > 0xFFFF) {
            throw new IllegalArgumentException("maxCommentSize: " + maxCommentSize);
        }

        // Check whether the file is large enough to contain an EOCD record.
        final long fileLength = raf.length();
        if (fileLength < 22) {
            return null;
        }

        // Initialize a fixed size ByteBuffer with maximum possible record size to load everything from EOCD.
        ByteBuffer zipEndByteBuffer = ByteBuffer.allocate((int) Math.min(fileLength - 22, maxCommentSize) + 22);
        zipEndByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Read the tail of the file that may contain the EOCD.
        final long eocdStartPosition = fileLength - zipEndByteBuffer.capacity();
        raf.seek(eocdStartPosition);
        // readFully throws EOFException instead of returning a short read.
        raf.readFully(zipEndByteBuffer.array(), zipEndByteBuffer.arrayOffset(), zipEndByteBuffer.capacity());

        // Find the starting position of the EOCD record within the ByteBuffer.
        int posWithinByteBuffer = findEocdOffset(zipEndByteBuffer);
        if (posWithinByteBuffer == -1) {
            return null;
        }

        // This is the record's absolute offset in the file, passed on so the parsed record knows
        // where it sits.
        final long posOfEocdRecord = eocdStartPosition + posWithinByteBuffer;
        // Set the position so that the buffer view starts at the EOCD record.
        ((Buffer) zipEndByteBuffer).position(posWithinByteBuffer);
        // Caution: this slice should have the same byte order as the original buffer so that all
        // the end of central directory records are loaded in the correct endianess in the buffers.
        ByteBuffer eocdBuffer = zipEndByteBuffer.slice();
        // A new slice always starts big-endian, hence the explicit reset.
        eocdBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return ZipEndRecord.parse(eocdBuffer, posOfEocdRecord);
    }


    public static long readUnsignedInt(ByteBuffer buf, int pos) {
        // The 0xffffffffL mask keeps the 32-bit value unsigned, so 0xFFFFFFFF reads as 4294967295
        // instead of -1.
        return buf.getInt(pos) & 0x0ffffffffL;
    }

    /*
     * Find the ZIP64 end locator in the ZIP file. This structure is optional
     * and must obey the nested order dictated by the ZIP specification:
     *
     * [zipfile]
     *     {ZIP64 EOCD End Of Central Directory}
     *     {ZIP64 EOCD Locator}
     *     {ZIP EOCD End Of Central Directory}
     *     { comment }
     */
    public static final boolean hasZip64Locator(RandomAccessFile raf, long eocdOffset) throws IOException {
        final int SIGNATURE = 0x504b0607;
        final int ZIP64_LOCATOR_SIZE = 20;
        // The locator is fixed at 20 bytes and must end exactly where the EOCD starts. An EOCD
        // closer than 20 bytes to the file start cannot have one.
        long zip64LocatorPosition = eocdOffset - ZIP64_LOCATOR_SIZE;
        if (zip64LocatorPosition < 0) {
            return false;
        }
        raf.seek(zip64LocatorPosition);
        // RandomAccessFile.readInt is big-endian, so the constant lists the signature bytes in
        // file order, unlike the little-endian buffer reads elsewhere. The file pointer is left
        // moved.
        return raf.readInt() == SIGNATURE;
    }

    /**
     * Checks that the provided ByteBuffer is ordered in Little endian.
     */
    public static void checkLittleEndian(ByteBuffer buffer) {
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    /**
     * Returns the unsigned 16-bit value at {@code pos} of the buffer.
     */
    public static int readUnsignedShort(ByteBuffer buf, int pos) {
        // The mask turns a negative short back into the range 0 to 65535, as needed for the 2-byte
        // comment length.
        return buf.getShort(pos) & 0x0ffff;
    }
}
