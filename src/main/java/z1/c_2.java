/*
 * A parsed XML manifest: its base URI and root element name.
 */
package z1;

public final class c_2 {
    public final String uri;
    public final String root;

    public c_2(String uri, String root) {
        this.uri = uri;
        this.root = root;
    }
}
