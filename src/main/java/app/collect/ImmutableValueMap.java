package app.collect;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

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
