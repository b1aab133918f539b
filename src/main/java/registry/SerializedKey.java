package registry;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import proto.KeyMaterialKind;
import proto.KeyPrefixType;

/** A key in its proto serialization: type URL, value, material type, prefix type and id requirement. */
public final class SerializedKey implements app.core.Serialization {
    public final String typeUrl;
    public final byte[] value;
    public final KeyMaterialKind keyMaterialType;
    public final KeyPrefixType outputPrefixType;
    public final Integer idRequirement;
    /** Identifies the parser: the type URL bytes. */
    public final String objectIdentifier;

    private SerializedKey(String typeUrl, byte[] value, KeyMaterialKind kind, KeyPrefixType prefix, Integer id) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.keyMaterialType = kind;
        this.outputPrefixType = prefix;
        this.idRequirement = id;
        this.objectIdentifier = Arrays.toString(typeUrl.getBytes(StandardCharsets.US_ASCII));
    }

    public static SerializedKey create(String typeUrl, byte[] value, KeyMaterialKind kind, KeyPrefixType prefix, Integer id)
            throws java.security.GeneralSecurityException {
        if (prefix == KeyPrefixType.RAW) {
            if (id != null) throw new java.security.GeneralSecurityException("Keys with output prefix type raw should not have an id requirement.");
        } else if (id == null) {
            throw new java.security.GeneralSecurityException("Keys with output prefix type different from raw should have an id requirement.");
        }
        return new SerializedKey(typeUrl, value, kind, prefix, id);
    }
}
