/*
 * Abstract unchecked exception that carries the Fragment involved alongside its message.
 */
package app.strictmode

import androidx.fragment.app.Fragment

public abstract class FragmentViolationException(
        @JvmField public val fragment: Fragment,
        message: String?
) : RuntimeException(message)
