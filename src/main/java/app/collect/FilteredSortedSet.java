/*
 * A sorted variant of the filtered view. Range views wrap the matching range of the backing set in
 * a new filtered view with the same filter, and the comparator comes from the backing set. The
 * constructor accepts any Set, but every sorted method casts the backing set to SortedSet, so it
 * must be one.
 */
package app.collect;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

import filter.ElementFilter;

public final class FilteredSortedSet extends FilteredSet implements SortedSet {

  public FilteredSortedSet(Set unfiltered, ElementFilter predicate) {
    super(unfiltered, predicate);
  }

  @Override
  public final Comparator comparator() {
    return ((SortedSet) set).comparator();
  }

  @Override
  public final SortedSet subSet(Object fromElement, Object toElement) {
    return new FilteredSortedSet(
        ((SortedSet) set).subSet(fromElement, toElement), predicate);
  }

  @Override
  public final SortedSet headSet(Object toElement) {
    return new FilteredSortedSet(((SortedSet) set).headSet(toElement), predicate);
  }

  @Override
  public final SortedSet tailSet(Object fromElement) {
    return new FilteredSortedSet(((SortedSet) set).tailSet(fromElement), predicate);
  }

  @Override
  public final Object first() {
    // Scans upward in sorted order and returns the first element that passes the filter; it throws
    // NoSuchElementException if none passes.
    Iterator iterator = set.iterator();
    while (iterator.hasNext()) {
      Object element = iterator.next();
      if (predicate.apply(element)) {
        return element;
      }
    }
    throw new NoSuchElementException();
  }

  @Override
  public final Object last() {
    // Walks down from the top. For example, with backing {1, 2, 3} where only 1 passes: 3 fails,
    // so the search narrows to headSet(3) = {1, 2}; 2 fails, so it narrows to {1}; and 1 is
    // returned. If nothing passes, last() on the emptied head set throws NoSuchElementException.
    SortedSet sortedUnfiltered = (SortedSet) set;
    while (true) {
      Object element = sortedUnfiltered.last();
      if (predicate.apply(element)) {
        return element;
      }
      sortedUnfiltered = sortedUnfiltered.headSet(element);
    }
  }
}
