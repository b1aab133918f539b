/*
 * Product of the seven-part factory: four sources, two components, a client.
 */
package x4;

public final class o_2 {
    public final Object[] parts;

    public o_2(a5.e_2 a, a5.e_2 b, a5.e_2 c, a5.e_2 d, k_2 e, k_2 f, o3.j_2 g) {
        this.parts = new Object[] {a, b, c, d, e, f, g};
    }
}
