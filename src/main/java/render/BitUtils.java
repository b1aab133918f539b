/*
 * Reads little-endian values from byte arrays and packs colour bytes into one int.
 */
package render;

public abstract class BitUtils {

    public static final float[] matrixValues = new float[9];

    public static float readFloat(byte[] bytes, int offset) {
        // Bytes 00 00 80 3F assemble to bits 0x3F800000, which is 1.0f.
        return Float.intBitsToFloat((bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset + 2] & 255) << 16) | ((bytes[offset + 3] & 255) << 24));
    }

    public static int composeInt(byte r, byte g, byte b, byte a) {
        // Puts a in the top byte, then r, g and b. Masking with 255 stops negative bytes from
        // sign-extending into the higher bytes.
        return ((r & 255) << 16) | ((a & 255) << 24) | ((g & 255) << 8) | (b & 255);
    }

    public static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset + 2] & 255) << 16) | ((bytes[offset + 3] & 255) << 24);
    }

}
