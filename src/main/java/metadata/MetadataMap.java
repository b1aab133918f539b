package metadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Immutable metadata values by key. */
public final class MetadataMap {
    public static final MetadataMap EMPTY = new MetadataMap(Collections.emptyMap());

    public final Map<Object, Object> data;

    public MetadataMap(Map<?, ?> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetadataMap && data.equals(((MetadataMap) o).data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
