/*
 * Collects lines in order and hands them out as an ImmutableList.
 */
package collect;

import java.util.ArrayList;

public final class ResponseBuilder {
    private final ArrayList<String> lines;

    public ResponseBuilder(int expectedSize) {
        lines = new ArrayList<>(expectedSize);
    }

    public ResponseBuilder add(String line) {
        lines.add(line);
        return this;
    }

    public ImmutableList<String> build() {
        return ImmutableList.copyOf(lines);
    }
}
