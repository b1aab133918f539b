package net;

/** Joins host name parts. */
public final class NetUtils {
    private NetUtils() {
    }

    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        return sb.toString();
    }
}
