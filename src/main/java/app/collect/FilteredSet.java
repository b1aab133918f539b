/*
 * A live Set view over a backing set that exposes only the elements the filter accepts. Reads such
 * as contains, size, isEmpty and iteration re-run the filter on every call, so later changes to
 * the backing set show through at once. Writes go straight to the backing set, but an element is
 * first checked against the filter. Removals only ever touch elements the filter accepts, so
 * hidden elements survive clear, removeAll and retainAll. FilteredSortedSet reuses the set and
 * predicate fields for its sorted views.
 */
package app.collect;

import app.util2.CoreUtils;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

import filter.ElementFilter;

public class FilteredSet extends AbstractCollection implements Set {

  /**
   * The backing set that all reads and writes go to; nothing here copies it, so changes made
   * through either side are visible to both.
   */
  public final Set set;
  public final ElementFilter predicate;

  public FilteredSet(Set set, ElementFilter predicate) {
    this.set = set;
    this.predicate = predicate;
  }

  @Override
  public final boolean add(Object element) {
    // The filter result is passed to checkArgument before the backing set is touched, so a failing
    // element never reaches the set.
    CoreUtils.checkArgument(predicate.apply(element));
    return set.add(element);
  }

  @Override
  public final boolean addAll(Collection collection) {
    // Every element is checked before any is added, so one failing element stops the whole call
    // with the backing set unchanged.
    for (Object e : collection) {
      CoreUtils.checkArgument(predicate.apply(e));
    }
    return set.addAll(collection);
  }

  @Override
  public final void clear() {
      Iterable iterable = this.set;
      ElementFilter filter = this.predicate;
      // For a random-access list, the elements the filter rejects (the ones to keep) are compacted
      // to the front and the tail is cut off. For example, with [x, m, y] where only m matches: x
      // stays at 0 (kept=1), m is skipped, y is written to slot 1 (kept=2), and then subList(2, 3)
      // is cleared, leaving [x, y].
      if (iterable instanceof RandomAccess && iterable instanceof List) {
          List list = (List) iterable;
          int kept = 0;
          for (int index = 0; index < list.size(); index++) {
              Object element = list.get(index);
              if (!filter.apply(element)) {
                  if (index > kept) {
                      try {
                          list.set(kept, element);
                      } catch (UnsupportedOperationException | IllegalArgumentException e) {
                          CollectionSupport.removeRemaining(list, filter, kept, index);
                          return;
                      }
                  }
                  kept++;
              }
          }
          list.subList(kept, list.size()).clear();
          return;
      }
      // General path: each element the filter accepts is removed through the backing iterator.
      Iterator iterator = iterable.iterator();

      while (iterator.hasNext()) {
          if (filter.apply(iterator.next())) {
              iterator.remove();
          }
      }
  }

  @Override
  public final boolean contains(Object element) {
    Collection backing = this.set;
    boolean present = false;
    // A backing set that throws for a foreign type or for null is treated as not containing the
    // element.
    try {
      present = backing.contains(element);
    } catch (ClassCastException | NullPointerException e) {
      // the backing set rejects this element type or null
    }
    // An element present in the backing set still counts only if it passes the filter.
    if (present) {
      return predicate.apply(element);
    }
    return false;
  }

  @Override
  public final boolean containsAll(Collection collection) {
    // Stops at the first element that is not visible in this view.
    for (Object element : collection) {
      if (!contains(element)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final boolean equals(Object object) {
    // Equality and hash are computed by CollectionSupport over this filtered view, so they follow
    // the visible elements, not the backing set.
    return CollectionSupport.setEquals(this, object);
  }

  @Override
  public final int hashCode() {
    return CollectionSupport.setHashCode(this);
  }

  @Override
  public final boolean isEmpty() {
      // Stops at the first element that passes the filter; index counts the skipped elements, but
      // only whether it became -1 decides the result, so the view is empty exactly when no element
      // passes.
      Iterator iterator = set.iterator();
      ElementFilter filter = predicate;
      CoreUtils.checkNotNullMessage(filter, "predicate");

      // index of the first element that passes the filter, -1 if none
      int index = 0;
      while (true) {
          if (iterator.hasNext()) {
              if (!filter.apply(iterator.next())) {
                  index++;
                  continue;
              }
          } else {
              index = -1;
          }
          return index == -1;
      }
  }

  @Override
  public final Iterator iterator() {
    // Iteration wraps the backing iterator with the same filter, so hidden elements are skipped
    // lazily.
    return new FilteringIterator(set.iterator(), predicate);
  }

  @Override
  public final boolean remove(Object element) {
    // contains runs first, so an element that is in the backing set but hidden by the filter is
    // left in place and false is returned.
    return contains(element) && set.remove(element);
  }

  @Override
  public final boolean removeAll(Collection elements) {
      Iterator iterator = set.iterator();
      boolean changed = false;

      while (iterator.hasNext()) {
          Object element = iterator.next();
          // An element the filter rejects is kept even if the given collection contains it.
          if (predicate.apply(element) && elements.contains(element)) {
              iterator.remove();
              changed = true;
          }
      }

      return changed;
  }

  @Override
  public final boolean retainAll(Collection elements) {
      Iterator iterator = set.iterator();
      boolean changed = false;

      while (iterator.hasNext()) {
          Object element = iterator.next();
          // Only visible elements that are missing from the collection are removed; hidden
          // elements are never touched.
          if (predicate.apply(element) && !elements.contains(element)) {
              iterator.remove();
              changed = true;
          }
      }

      return changed;
  }

  @Override
  public final int size() {
    // Counting is a full scan of the backing set on every call; no count is cached.
    int n = 0;
    Iterator i = set.iterator();
    while (i.hasNext()) {
      Object o = i.next();
      if (predicate.apply(o)) {
        ++n;
      }
    }
    return n;
  }

  @Override
  public final Object[] toArray() {
    // The array is built from the filtered iterator, so it holds exactly the visible elements in
    // iteration order.
    Iterator iterator = this.iterator();
    ArrayList list = new ArrayList();

    while (iterator.hasNext()) {
      list.add(iterator.next());
    }

    return list.toArray();
  }

  @Override
  public final Object[] toArray(Object[] buf) {
    Iterator iterator = this.iterator();
    ArrayList list = new ArrayList();

    while (iterator.hasNext()) {
      list.add(iterator.next());
    }

    // The buf argument is handled by ArrayList.toArray: it is reused if large enough, and a new
    // array of its runtime type is made otherwise.
    return list.toArray(buf);
  }

}
