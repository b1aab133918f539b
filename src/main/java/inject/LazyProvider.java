/*
 * Provider that creates its instance once, on first use.
 */
package inject;

public final class LazyProvider implements Provider {
    private final Provider delegate;
    private Object instance;

    public LazyProvider(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized Object get() {
        if (instance == null) {
            instance = delegate.get();
        }
        return instance;
    }
}
