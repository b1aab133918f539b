/* String joins of the CoreUtils checks. */
package app.support;

public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(p);
        }
        return sb.toString();
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }
}
