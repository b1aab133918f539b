/*
 * Walks the elements of another iterator that pass a filter; read-only.
 */
package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

import filter.ElementFilter;

public final class FilteringIterator implements Iterator {
    private final Iterator source;
    private final ElementFilter filter;
    private Object next;
    private boolean ready;

    public FilteringIterator(Iterator source, ElementFilter filter) {
        this.source = source;
        this.filter = filter;
    }

    @Override
    public boolean hasNext() {
        while (!ready && source.hasNext()) {
            Object candidate = source.next();
            if (filter.apply(candidate)) {
                next = candidate;
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        Object result = next;
        next = null;
        return result;
    }
}
