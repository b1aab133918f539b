/*
 * StringBuilder shortcuts: builders started from several parts, and appends that return the text.
 */
package text;

public final class StringUtils {
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String appendToString(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static StringBuilder startBuilder(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s1).append(s2).append(s3).append(s4).append(s5);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
