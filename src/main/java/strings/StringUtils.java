package strings;

public final class StringUtils {
    private StringUtils() {
    }

    /** The parts joined in order, e.g. concat("https://", host, "/path"). */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** A builder holding prefix, number and suffix, e.g. "num=3&". */
    public static StringBuilder numberBuilder(int number, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(number).append(suffix);
    }

    /** prefix followed by value, e.g. concatInt(4, "Invalid position: "). */
    public static String concatInt(int value, String prefix) {
        return prefix + value;
    }
}
