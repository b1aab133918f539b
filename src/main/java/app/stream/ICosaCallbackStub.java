/* A stream representation: its base URLs and an optional cache key. */
package app.stream;

import java.util.List;

public abstract class ICosaCallbackStub {
    public final List<InterceptRule> baseUrls;

    protected ICosaCallbackStub(List<InterceptRule> baseUrls) {
        this.baseUrls = baseUrls;
    }

    /** The key to cache the data under, or null to key it by its URI. */
    public abstract String cacheKey();
}
