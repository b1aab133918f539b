/*
 * A network route.
 */
package rf;

public final class f0_2 {
    public final Object address;

    public f0_2(Object address) {
        this.address = address;
    }
}
