package extraction;

import java.util.function.Function;

/** Names an object by its class's simple name (kind 0). */
public final class SimpleNameFunction implements Function<Object, String> {
    public final int kind;

    public SimpleNameFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object value) {
        return value.getClass().getSimpleName();
    }
}
