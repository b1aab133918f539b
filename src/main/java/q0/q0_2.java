/*
 * The final state of a closed store.
 */
package q0;

public final class q0_2 extends a1_2 {
    public final Throwable cause;

    public q0_2(Throwable cause) {
        super(Integer.MAX_VALUE);
        this.cause = cause;
    }
}
