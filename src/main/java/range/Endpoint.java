/*
 * One resolved address of a DNS answer pair; DEFAULT ("0") marks none.
 */
package range;

public final class Endpoint {
    public static final Endpoint DEFAULT = new Endpoint("0");
    public final String value;

    public Endpoint(String value) {
        this.value = value;
    }
}
