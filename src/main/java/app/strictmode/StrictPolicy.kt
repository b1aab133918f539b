/*
 * Holds a policy's flag set and a violations map that starts empty and keeps insertion order;
 * DEFAULT has no flags.
 */
package app.strictmode

import java.util.LinkedHashMap

public class StrictPolicy(
        @JvmField public val flags: Set<Any?>,

        allowedViolations: Map<Any?, Any?>
) {

public companion object {
        @JvmField
        public val DEFAULT: StrictPolicy = StrictPolicy(emptySet(), emptyMap())
    }

    @JvmField
    public val violations: LinkedHashMap<Any?, Any?> = LinkedHashMap()
}
