/*
 * The shared video listener that VideoListenerHolder exposes.
 */
package app.video;

public final class InterceptRule {
    public static final InterceptRule INSTANCE = new InterceptRule();

    private InterceptRule() {
    }
}
