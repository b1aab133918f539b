/*
 * A read that failed; the next read tries again.
 */
package q0;

public final class t0_2 extends a1_2 {
    public final Throwable error;

    public t0_2(Throwable error, int a) {
        super(a);
        this.error = error;
    }
}
