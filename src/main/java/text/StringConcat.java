/*
 * A StringBuilder holding the given parts in order.
 */
package text;

public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder builder(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        return sb;
    }
}
