package immutables;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class CollectionChecks {
    private CollectionChecks() {
    }

    public static int checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    /** A new list of fn applied to each element. */
    public static <F, T> List<T> transform(List<F> list, Function<? super F, ? extends T> fn) {
        ArrayList<T> out = new ArrayList<>(list.size());
        for (F item : list) {
            out.add(fn.apply(item));
        }
        return out;
    }
}
