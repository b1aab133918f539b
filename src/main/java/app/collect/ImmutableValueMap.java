package app.collect;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.net.http.RequestHandler;

public class ImmutableValueMap extends EmbedView implements Serializable {

  public final transient FrozenMap map;

  public ImmutableValueMap(FrozenMap map, int size) {
    super(0);
    this.map = map;
  }

  @Override
  public Map asMap() {
    return getBackingMap();
  }

  @Override
  public final boolean containsValue(Object value) {
    return value != null && super.containsValue(value);
  }

  @Override
  public final Map createAsMap() {
    throw new AssertionError("should never be called");
  }

  @Override
  public final Set createEntrySet() {
    throw new AssertionError("unreachable");
  }

  @Override
  public final Set createKeySet() {
    return map.keySet();
  }

  /**
   * The map a RequestHandler builder makes from its n pairs (key, value, key, value...): each key
   * maps to a one-element list of its value. For a repeated key the last value is kept and the
   * first repeat is recorded in the builder's extra, which the builder throws when asked to.
   */
  public static ImmutableValueMap create(int n, Object[] alternatingKeysAndValues, RequestHandler builder) {
    LinkedHashMap grouped = new LinkedHashMap();
    for (int i = 0; i < n; i++) {
      Object key = alternatingKeysAndValues[2 * i];
      Object value = alternatingKeysAndValues[2 * i + 1];
      FrozenList previous = (FrozenList) grouped.put(key, new ArrayFrozenList(new Object[] {value}));
      if (previous != null && builder.extra == null) {
        builder.extra = new DuplicateEntryInfo(key, previous.get(0), value);
      }
    }
    return new ImmutableValueMap(new FrozenMap(grouped), n);
  }

  public FrozenMap getBackingMap() {
    return map;
  }

  public final FrozenList get(Object key) {
    FrozenList values = (FrozenList) map.get(key);
    if (values == null) {
      FrozenListState unused = FrozenList.sharedState;
      values = ArrayFrozenList.empty;
    }
    return values;
  }
}
