/*
 * Read-only view of a map's keys, walked with a KeyIterator.
 */
package app.collect;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public final class ImmutableKeySet<E> extends AbstractSet<E> {
    private final Collection<E> keys;

    public ImmutableKeySet(Collection<E> keys) {
        this.keys = keys;
    }

    public KeyIterator<E> keyIterator() {
        return new KeyIterator<>(keys.iterator());
    }

    @Override
    public Iterator<E> iterator() {
        return keyIterator();
    }

    @Override
    public int size() {
        return keys.size();
    }
}
