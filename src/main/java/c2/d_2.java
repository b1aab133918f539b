package c2;

import java.util.ArrayList;
import java.util.List;

/** Collects header names and values (alternating in a) for a request. */
public final class d_2 {
    public final int kind;
    public final List<String> a = new ArrayList<>();

    public d_2(int kind) {
        this.kind = kind;
    }

}
