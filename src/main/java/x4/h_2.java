/*
 * Product of a two-part factory.
 */
package x4;

public final class h_2 {
    public final Object config;
    public final o3.j_2 client;

    public h_2(r5.g_2 config, o3.j_2 client) {
        this.config = config;
        this.client = client;
    }
}
