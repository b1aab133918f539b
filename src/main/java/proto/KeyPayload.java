package proto;

import com.google.crypto.tink.shaded.protobuf.t;

/** KeyData message: type URL, serialized key value and material type. */
public final class KeyPayload {
    private String typeUrl = "";
    private byte[] value = new byte[0];
    private KeyMaterialKind keyMaterialType = KeyMaterialKind.UNKNOWN_KEYMATERIAL;

    public static t newBuilder() {
        return new t(new KeyPayload(), m -> {
            KeyPayload o = (KeyPayload) m, c = new KeyPayload();
            c.typeUrl = o.typeUrl;
            c.value = o.value;
            c.keyMaterialType = o.keyMaterialType;
            return c;
        });
    }

    public static void setTypeUrl(KeyPayload p, String typeUrl) {
        p.typeUrl = typeUrl;
    }

    public static void setValue(KeyPayload p, byte[] value) {
        p.value = value.clone();
    }

    public static void setKeyMaterialType(KeyPayload p, KeyMaterialKind kind) {
        p.keyMaterialType = kind;
    }

    public String getTypeUrl() {
        return typeUrl;
    }

    public byte[] getValue() {
        return value.clone();
    }

    public KeyMaterialKind getKeyMaterialType() {
        return keyMaterialType;
    }
}
