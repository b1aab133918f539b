package indexing;

import java.util.Collections;
import java.util.List;

public final class Lists {
    private Lists() {
    }

    /** An unmodifiable copy. */
    public static List<Object> copyOf(List<?> source) {
        return Collections.unmodifiableList(new java.util.ArrayList<>(source));
    }
}
