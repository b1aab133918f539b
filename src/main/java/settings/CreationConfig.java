/*
 * The parts backends are made from: the app context, the wall clock and the monotonic clock.
 */
package settings;

public final class CreationConfig {
    public final Object first;
    public final Object second;
    public final Object third;

    public CreationConfig(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
