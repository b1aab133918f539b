package proto;

import com.google.crypto.tink.shaded.protobuf.t;

/** Keyset.Key message: key data, status, id and output prefix type. */
public final class KeysetKey {
    private KeyPayload keyData;
    private KeyState status = KeyState.UNKNOWN_STATUS;
    private int keyId;
    private KeyPrefixType outputPrefixType = KeyPrefixType.UNKNOWN_PREFIX;

    public static t newBuilder() {
        return new t(new KeysetKey(), m -> {
            KeysetKey o = (KeysetKey) m, c = new KeysetKey();
            c.keyData = o.keyData;
            c.status = o.status;
            c.keyId = o.keyId;
            c.outputPrefixType = o.outputPrefixType;
            return c;
        });
    }

    public static void setKeyData(KeysetKey k, KeyPayload data) {
        k.keyData = data;
    }

    public static void setStatus(KeysetKey k, KeyState status) {
        k.status = status;
    }

    public static void setKeyId(KeysetKey k, int id) {
        k.keyId = id;
    }

    public static void setOutputPrefixType(KeysetKey k, KeyPrefixType type) {
        k.outputPrefixType = type;
    }

    public boolean hasKeyData() {
        return keyData != null;
    }

    public KeyPayload getKeyData() {
        return keyData != null ? keyData : (KeyPayload) KeyPayload.newBuilder().a();
    }

    public KeyState getStatus() {
        return status;
    }

    public int getKeyId() {
        return keyId;
    }

    public KeyPrefixType getOutputPrefixType() {
        return outputPrefixType;
    }
}
