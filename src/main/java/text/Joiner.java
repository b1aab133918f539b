/*
 * Joins parts with a separator; the kind is kept as given.
 */
package text;

public final class Joiner {
    public final String separator;
    public final int kind;

    public Joiner(String separator, int kind) {
        this.separator = separator;
        this.kind = kind;
    }

    public String join(Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object part : parts) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(part);
        }
        return sb.toString();
    }
}
