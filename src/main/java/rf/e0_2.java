package rf;

import java.io.InputStream;

/** A response body; d() is its source and v() that source's stream. */
public final class e0_2 {
    private final InputStream stream;

    e0_2(InputStream stream) {
        this.stream = stream;
    }

    public e0_2 d() {
        return this;
    }

    public InputStream v() {
        return stream;
    }
}
