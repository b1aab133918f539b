/*
 * A FrozenList over its own copy of an array.
 */
package app.collect;

public final class ArrayFrozenList extends FrozenList {
    public static final ArrayFrozenList empty = new ArrayFrozenList(new Object[0]);

    private final Object[] items;

    public ArrayFrozenList(Object[] items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
