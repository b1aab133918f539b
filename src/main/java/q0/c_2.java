/*
 * A value read at version a.
 */
package q0;

public final class c_2 extends a1_2 {
    public final Object value;

    public c_2(Object value, int a) {
        super(a);
        this.value = value;
    }
}
