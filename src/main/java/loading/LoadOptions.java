/*
 * Options of one load, by name.
 */
package loading;

import java.util.HashMap;

public final class LoadOptions {
    public final HashMap<String, Object> values = new HashMap<>();
}
