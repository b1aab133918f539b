package crypto.proto;

import com.google.crypto.tink.shaded.protobuf.b0_2;
import com.google.crypto.tink.shaded.protobuf.h_2;
import com.google.crypto.tink.shaded.protobuf.n_2;
import com.google.crypto.tink.shaded.protobuf.t;

import java.io.ByteArrayOutputStream;

/** HmacKey message: version (field 1), params (field 2) and key value (field 3). */
public final class HmacKeyProto {
    private int version;
    private HmacParamsProto params;
    private h_2 keyValue = new h_2(new byte[0]);

    public static t newBuilder() {
        return new t(new HmacKeyProto(), m -> {
            HmacKeyProto o = (HmacKeyProto) m, c = new HmacKeyProto();
            c.version = o.version;
            c.params = o.params;
            c.keyValue = o.keyValue;
            return c;
        });
    }

    public static void setParams(HmacKeyProto k, HmacParamsProto params) {
        k.params = params;
    }

    public static void setKeyValue(HmacKeyProto k, h_2 keyValue) {
        k.keyValue = keyValue;
    }

    public int getVersion() {
        return version;
    }

    public HmacParamsProto getParams() {
        return params != null ? params : new HmacParamsProto();
    }

    public h_2 getKeyValue() {
        return keyValue;
    }

    /** The serialized message. */
    public byte[] e() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Wire.writeVarint(out, 1, version);
        if (params != null) {
            byte[] p = params.e();
            // A present but empty sub-message is still written (tag and zero length).
            out.write(18);
            out.write(p.length);
            out.write(p, 0, p.length);
        }
        Wire.writeBytes(out, 3, keyValue.l());
        return out.toByteArray();
    }

    public static HmacKeyProto parseFrom(byte[] data, n_2 extensions) throws b0_2 {
        HmacKeyProto k = new HmacKeyProto();
        Wire in = new Wire(data);
        while (in.next()) {
            if (in.tag == 8) {
                k.version = (int) in.varint();
            } else if (in.tag == 18) {
                k.params = HmacParamsProto.parse(in.bytes());
            } else if (in.tag == 26) {
                k.keyValue = new h_2(in.bytes());
            } else {
                in.skip();
            }
        }
        return k;
    }
}
