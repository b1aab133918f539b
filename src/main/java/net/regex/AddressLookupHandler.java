/*
 * Address patterns of the HTTP DNS answers.
 */
package net.regex;

import java.util.regex.Pattern;

public final class AddressLookupHandler {
    /** A dotted IPv4 address. */
    public static final Pattern addressPattern = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
}
