/*
 * The track groups of a period: a is their count, a(i) the i-th.
 */
package app.net.http;

public final class x1_2 {
    public final int a;
    private final d1.s0_2[] groups;

    public x1_2(d1.s0_2[] groups) {
        this.groups = groups;
        this.a = groups.length;
    }

    public d1.s0_2 a(int index) {
        return groups[index];
    }
}
