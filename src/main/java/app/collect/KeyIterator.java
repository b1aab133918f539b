/*
 * Iterator over keys that cannot remove them.
 */
package app.collect;

import java.util.Iterator;

public final class KeyIterator<E> implements Iterator<E> {
    private final Iterator<E> source;

    public KeyIterator(Iterator<E> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public E next() {
        return source.next();
    }
}
