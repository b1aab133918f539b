package crypto.proto;

import com.google.crypto.tink.shaded.protobuf.b0_2;

import java.io.ByteArrayOutputStream;

/** Protobuf wire format for the key messages: varint (type 0) and length-delimited (type 2) fields. */
final class Wire {
    private final byte[] buf;
    private int pos;
    int tag;

    Wire(byte[] buf) {
        this.buf = buf;
    }

    /** Reads the next field's tag into {@link #tag}; false at the end. */
    boolean next() throws b0_2 {
        if (pos >= buf.length) return false;
        tag = (int) varint();
        return true;
    }

    long varint() throws b0_2 {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos >= buf.length) throw new b0_2("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
            byte b = buf[pos++];
            v |= (long) (b & 0x7f) << shift;
            if (b >= 0) return v;
        }
        throw new b0_2("CodedInputStream encountered a malformed varint.");
    }

    byte[] bytes() throws b0_2 {
        long n = varint();
        if (n < 0 || n > buf.length - pos) throw new b0_2("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        byte[] out = java.util.Arrays.copyOfRange(buf, pos, pos + (int) n);
        pos += (int) n;
        return out;
    }

    /** Skips a field this message does not know. */
    void skip() throws b0_2 {
        switch (tag & 7) {
            case 0: varint(); break;
            case 1: skipBytes(8); break;
            case 2: bytes(); break;
            case 5: skipBytes(4); break;
            default: throw new b0_2("Protocol message tag had invalid wire type.");
        }
    }

    private void skipBytes(int n) throws b0_2 {
        if (n > buf.length - pos) throw new b0_2("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        pos += n;
    }

    static void writeVarint(ByteArrayOutputStream out, int field, long value) {
        if (value == 0) return;
        varintTo(out, field << 3);
        varintTo(out, value);
    }

    static void writeBytes(ByteArrayOutputStream out, int field, byte[] value) {
        if (value.length == 0) return;
        varintTo(out, field << 3 | 2);
        varintTo(out, value.length);
        out.write(value, 0, value.length);
    }

    private static void varintTo(ByteArrayOutputStream out, long v) {
        while ((v & ~0x7fL) != 0) {
            out.write((int) (v & 0x7f) | 0x80);
            v >>>= 7;
        }
        out.write((int) v);
    }
}
