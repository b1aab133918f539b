package immutables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects items and builds an unmodifiable list. */
public final class ListBuilder {
    private final ArrayList<Object> items;

    public ListBuilder(int expectedSize) {
        items = new ArrayList<>(expectedSize);
    }

    public ListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public List<Object> build() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }
}
