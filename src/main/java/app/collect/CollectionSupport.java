/*
 * Set equality and hashing by contents, and the slow path of removing filtered list elements.
 */
package app.collect;

import java.util.List;
import java.util.Set;

import filter.ElementFilter;

public final class CollectionSupport {
    private CollectionSupport() {
    }

    /**
     * Used when the list refuses set(): removes the matching elements after from, then the
     * slots to..from-1 whose kept elements were not yet moved down.
     */
    public static void removeRemaining(List list, ElementFilter filter, int to, int from) {
        for (int n = list.size() - 1; n > from; n--) {
            if (filter.apply(list.get(n))) {
                list.remove(n);
            }
        }
        for (int n = from - 1; n >= to; n--) {
            list.remove(n);
        }
    }

    public static boolean setEquals(Set set, Object object) {
        if (set == object) {
            return true;
        }
        if (!(object instanceof Set)) {
            return false;
        }
        Set other = (Set) object;
        try {
            return set.size() == other.size() && set.containsAll(other);
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    public static int setHashCode(Set set) {
        int hash = 0;
        for (Object element : set) {
            hash += element != null ? element.hashCode() : 0;
        }
        return hash;
    }
}
