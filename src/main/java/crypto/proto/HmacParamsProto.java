package crypto.proto;

import com.google.crypto.tink.shaded.protobuf.b0_2;
import com.google.crypto.tink.shaded.protobuf.t;

import java.io.ByteArrayOutputStream;

/** HmacParams message: hash (field 1) and tag size (field 2). */
public final class HmacParamsProto {
    private HashType hash = HashType.UNKNOWN_HASH;
    private int tagSize;

    public static t newBuilder() {
        return new t(new HmacParamsProto(), m -> {
            HmacParamsProto o = (HmacParamsProto) m, c = new HmacParamsProto();
            c.hash = o.hash;
            c.tagSize = o.tagSize;
            return c;
        });
    }

    public static void setTagSize(HmacParamsProto p, int tagSize) {
        p.tagSize = tagSize;
    }

    public static void setHash(HmacParamsProto p, HashType hash) {
        p.hash = hash;
    }

    public int getTagSize() {
        return tagSize;
    }

    public HashType getHash() {
        return hash;
    }

    byte[] e() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Wire.writeVarint(out, 1, hash.ordinal());
        Wire.writeVarint(out, 2, tagSize);
        return out.toByteArray();
    }

    static HmacParamsProto parse(byte[] data) throws b0_2 {
        HmacParamsProto p = new HmacParamsProto();
        Wire in = new Wire(data);
        while (in.next()) {
            if (in.tag == 8) {
                long n = in.varint();
                // An enum number this version does not know reads as UNKNOWN_HASH.
                p.hash = n >= 0 && n < HashType.values().length ? HashType.values()[(int) n] : HashType.UNKNOWN_HASH;
            } else if (in.tag == 16) {
                p.tagSize = (int) in.varint();
            } else {
                in.skip();
            }
        }
        return p;
    }
}
