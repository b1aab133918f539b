/* Hex text helpers of the HttpDNS crypt. */
package hex;

import java.util.regex.Pattern;

public final class HexUtils {
    public static final Pattern pattern = Pattern.compile("^[0-9a-fA-F]*$");
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }
}
