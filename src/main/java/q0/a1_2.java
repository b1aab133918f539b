/*
 * State of a store's cached value; a is the version it was read at.
 */
package q0;

public abstract class a1_2 {
    public final int a;

    protected a1_2(int a) {
        this.a = a;
    }
}
