package manifest;

import java.util.List;

/** A manifest that can be copied keeping only the given stream keys. */
public interface FilterableManifest {
    Object copy(List<?> streamKeys);
}
