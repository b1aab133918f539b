/*
 * Reads the system clock reference that follows a program-stream pack start code.
 */
package ps;

import media.ByteScanner;

public final class PsTimestampReader {
    private PsTimestampReader() {
    }

    /**
     * The 33-bit SCR base of the pack header at the scanner's position, which is left unchanged, or
     * -9223372036854775807 when fewer than 9 bytes remain or the marker bits are wrong.
     */
    public static long readScr(ByteScanner scanner) {
        int p = scanner.position;
        if (scanner.bytesLeft() < 9) {
            return -9223372036854775807L;
        }
        byte[] b = new byte[6];
        System.arraycopy(scanner.data, p, b, 0, 6);
        if ((b[0] & 0xc4) != 0x44 || (b[2] & 0x04) != 0x04 || (b[4] & 0x04) != 0x04
                || (b[5] & 0x01) != 0x01 || (scanner.data[p + 8] & 0x03) != 0x03) {
            return -9223372036854775807L;
        }
        return ((b[0] & 0x38L) >> 3) << 30 | (b[0] & 0x03L) << 28 | (b[1] & 0xffL) << 20
                | ((b[2] & 0xf8L) >> 3) << 15 | (b[2] & 0x03L) << 13 | (b[3] & 0xffL) << 5
                | (b[4] & 0xf8L) >> 3;
    }
}
