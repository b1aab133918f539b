/*
 * List builder for one key's values.
 */
package i8;

public final class f0_2 extends c0_2 {
    public f0_2(int expectedSize) {
        super(expectedSize);
    }
}
