/*
 * A sorted-set view over the keys of a SortedMap handed to WebBridge. Each range view builds a new
 * SortedKeySet over the map's subMap, headMap or tailMap with the same owner, so it keeps tracking
 * the original map. first and last read the map's first and last key.
 */
package app.collect;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedKeySet extends WebBridge implements SortedSet {
  public final GroupedMap owner;

  public SortedMap getMap() {
    // The cast relies on the inherited map being the SortedMap passed to the constructor.
    return (SortedMap) map;
  }

  public SortedKeySet(GroupedMap parent, SortedMap map) {
    super(parent, map);
    owner = parent;
  }

  @Override
  public final Comparator comparator() {
    return getMap().comparator();
  }

  @Override
  public SortedSet subSet(Object fromElement, Object toElement) {
    SortedMap map = getMap().subMap(fromElement, toElement);
    return new SortedKeySet(owner, map);
  }

  @Override
  public SortedSet headSet(Object toElement) {
    SortedMap map = getMap().headMap(toElement);
    return new SortedKeySet(owner, map);
  }

  @Override
  public SortedSet tailSet(Object fromElement) {
    SortedMap map = getMap().tailMap(fromElement);
    return new SortedKeySet(owner, map);
  }

  @Override
  public final Object first() {
    return getMap().firstKey();
  }

  @Override
  public final Object last() {
    return getMap().lastKey();
  }

}
