package registry;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;

/** The global serialization registry. */
public final class SerializationRegistryHolder {
    public static final SerializationRegistryHolder globalInstance = new SerializationRegistryHolder();
    public final AtomicReference<SerializationRegistry> registryRef = new AtomicReference<>(new SerializationRegistry());

    public Object serializeKey(com.bumptech.glide.c_2 key) throws GeneralSecurityException {
        if (key instanceof LegacyKey) return ((LegacyKey) key).serialized;
        app.core.KeySerializeFunction s = registryRef.get().keySerializerMap.get(key.getClass());
        if (s == null) throw new GeneralSecurityException("No Key serializer for " + key.getClass() + " available");
        return s.serializeKey(key);
    }

    public com.bumptech.glide.c_2 parseKey(SerializedKey serialized) throws GeneralSecurityException {
        app.core.KeyParseFunction p = registryRef.get().keyParserMap
                .get(new ParserIndex(SerializedKey.class, serialized.objectIdentifier));
        if (p == null) throw new GeneralSecurityException("No Key Parser for requested key type " + serialized.typeUrl + " available");
        return p.parseKey(serialized);
    }
}
