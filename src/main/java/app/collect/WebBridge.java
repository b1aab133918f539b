/*
 * Live key view of a GroupedMap's backing map: removing a key drops its whole group.
 */
package app.collect;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public class WebBridge extends AbstractSet {
    public final Map map;

    public WebBridge(GroupedMap parent, Map map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean contains(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean remove(Object key) {
        return map.keySet().remove(key);
    }
}
