package registry;

import app.core.KeyParseFunction;
import app.core.KeySerializeFunction;

import java.util.HashMap;
import java.util.Map;

/** Key parsers (by ParserIndex) and key serializers (by key class). */
public final class SerializationRegistry {
    public final Map<ParserIndex, KeyParseFunction> keyParserMap = new HashMap<>();
    public final Map<Class<?>, KeySerializeFunction> keySerializerMap = new HashMap<>();
}
