package crypto.enums;

import java.security.GeneralSecurityException;
import java.util.Map;

/** Two-way table between proto enum values and key-object enum values. */
public final class EnumMapping {
    private final Map<?, ?> fromProtoMap;
    private final Map<?, ?> toProtoMap;

    public EnumMapping(Map<?, ?> fromProtoMap, Map<?, ?> toProtoMap) {
        this.fromProtoMap = fromProtoMap;
        this.toProtoMap = toProtoMap;
    }

    public Object fromProto(Object protoValue) throws GeneralSecurityException {
        Object v = fromProtoMap.get(protoValue);
        if (v == null) throw new GeneralSecurityException("Unable to convert proto enum: " + protoValue);
        return v;
    }

    public Object toProto(Object value) throws GeneralSecurityException {
        Object v = toProtoMap.get(value);
        if (v == null) throw new GeneralSecurityException("Unable to convert object enum: " + value);
        return v;
    }
}
