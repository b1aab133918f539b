package immutables;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FrozenList {
    private FrozenList() {
    }

    public static <T> List<T> copyOf(T[] items) {
        return Collections.unmodifiableList(Arrays.asList(items.clone()));
    }
}
