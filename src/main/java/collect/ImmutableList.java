/*
 * Read-only list copied from its source; RTSP message lines and header values travel in it.
 */
package collect;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

public class ImmutableList<E> extends AbstractList<E> {
    private final Object[] items;

    protected ImmutableList(Object[] items) {
        this.items = items;
    }

    public static <E> ImmutableList<E> copyOf(Collection<? extends E> source) {
        if (source instanceof ImmutableList) {
            return (ImmutableList<E>) source;
        }
        return new ImmutableList<>(new ArrayList<>(source).toArray());
    }

    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
