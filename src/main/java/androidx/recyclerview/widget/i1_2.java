/*
 * View-bounds check flags: a holds the wanted relations, b/c the parent's start and end, d/e the
 * child's. For each 4-bit group (child start vs parent start, child start vs parent end, child end
 * vs parent start, child end vs parent end) the relation found (1 greater, 2 equal, 4 less) must be
 * among the wanted ones whenever that group asks for anything.
 */
package androidx.recyclerview.widget;

public final class i1_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;

    private static int compare(int x, int y) {
        return x > y ? 1 : x == y ? 2 : 4;
    }

    public boolean a() {
        return group(0, d, b) && group(4, d, c) && group(8, e, b) && group(12, e, c);
    }

    private boolean group(int shift, int child, int parent) {
        if ((a & (7 << shift)) == 0) {
            return true;
        }
        return (a & (compare(child, parent) << shift)) != 0;
    }
}
