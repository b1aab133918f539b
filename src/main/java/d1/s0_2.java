/*
 * One track group.
 */
package d1;

public final class s0_2 {
    public final Object[] formats;

    public s0_2(Object... formats) {
        this.formats = formats;
    }
}
