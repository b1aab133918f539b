package windowlayout;

import java.util.List;
import java.util.Objects;

/** The window layout of an activity: its display features. */
public final class LayoutState {
    public final List<Object> features;

    public LayoutState(List<Object> features) {
        this.features = features;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LayoutState && Objects.equals(features, ((LayoutState) o).features);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(features);
    }
}
