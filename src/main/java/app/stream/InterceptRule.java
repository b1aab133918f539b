/* A base URL of a stream representation. */
package app.stream;

public final class InterceptRule {
    public final String url;

    public InterceptRule(String url) {
        this.url = url;
    }
}
