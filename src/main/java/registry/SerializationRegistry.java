package registry;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/** Key parsers (by ParserIndex) and key serializers (by key class). */
public final class SerializationRegistry {
    public interface KeyParser {
        com.bumptech.glide.c_2 parse(SerializedKey serialized) throws GeneralSecurityException;
    }

    public interface KeySerializer {
        SerializedKey serialize(com.bumptech.glide.c_2 key) throws GeneralSecurityException;
    }

    public final Map<ParserIndex, KeyParser> keyParserMap = new HashMap<>();
    public final Map<Class<?>, KeySerializer> keySerializerMap = new HashMap<>();
}
