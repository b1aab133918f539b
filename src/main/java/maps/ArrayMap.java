/*
 * A small map kept in two parallel arrays in insertion order; equal when the entries are equal.
 */
package maps;

public final class ArrayMap {
    public int size;
    private Object[] keys;
    private Object[] values;

    public ArrayMap(int capacity) {
        keys = new Object[capacity];
        values = new Object[capacity];
    }

    private int indexOf(Object key) {
        for (int i = 0; i < size; i++) {
            if (key == null ? keys[i] == null : key.equals(keys[i])) {
                return i;
            }
        }
        return -1;
    }

    public Object keyAt(int index) {
        return keys[index];
    }

    public Object valueAt(int index) {
        return values[index];
    }

    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    public Object get(Object key) {
        int i = indexOf(key);
        return i >= 0 ? values[i] : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArrayMap) || ((ArrayMap) o).size != size) {
            return false;
        }
        ArrayMap other = (ArrayMap) o;
        for (int i = 0; i < size; i++) {
            int j = other.indexOf(keys[i]);
            if (j < 0 || !java.util.Objects.equals(values[i], other.values[j])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < size; i++) {
            h += java.util.Objects.hashCode(keys[i]) ^ java.util.Objects.hashCode(values[i]);
        }
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < size; i++) {
            sb.append(i > 0 ? ", " : "").append(keys[i]).append('=').append(values[i]);
        }
        return sb.append('}').toString();
    }
}
