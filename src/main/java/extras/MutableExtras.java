package extras;

public final class MutableExtras extends ExtrasBase {
    public MutableExtras(ExtrasBase initial) {
        map.putAll(initial.map);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }
}
