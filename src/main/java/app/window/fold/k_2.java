package app.window.fold;

import java.util.List;

/** A window's layout info: its display features (c_2 folding features), in a. */
public final class k_2 {
    public final List a;

    public k_2(List features) {
        a = features;
    }
}
