/*
 * Base of the key-to-values maps: the map and key views are made once by the subclass and cached.
 */
package app.collect;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class EmbedView {
    private transient Map asMap;
    private transient Set keySet;

    protected EmbedView(int unused) {
    }

    public Map asMap() {
        Map result = asMap;
        return result != null ? result : (asMap = createAsMap());
    }

    public Set keySet() {
        Set result = keySet;
        return result != null ? result : (keySet = createKeySet());
    }

    public boolean containsValue(Object value) {
        for (Object values : asMap().values()) {
            if (((Collection) values).contains(value)) {
                return true;
            }
        }
        return false;
    }

    public abstract Map createAsMap();

    public abstract Set createEntrySet();

    public abstract Set createKeySet();
}
