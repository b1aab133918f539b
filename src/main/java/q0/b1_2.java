/*
 * The starting state: nothing read yet.
 */
package q0;

public final class b1_2 extends a1_2 {
    public static final b1_2 b = new b1_2();

    private b1_2() {
        super(-1);
    }
}
