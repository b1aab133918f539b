/*
 * Holds an immutable fold description that checks its bounds on creation and compares by value
 * across bounds, type and state.
 */
package app.window.fold

import app.geometry.Rect

/**
 * A folding feature given by its [featureBounds], [type] and [state]. The bounds may not be zero
 * in both width and height, and must start at the left or top window edge.
 */
public class HardwareFoldingFeature(
    @JvmField public val featureBounds: Rect,
    @JvmField public val type: FoldAttribute,
    @JvmField public val state: FoldAttribute
) {

    init {
        // Only a rectangle that is empty in both directions is rejected. For example, left 0,
        // right 0, top 100 and bottom 300 gives zero width but height 200, so it passes.
        if (featureBounds.right - featureBounds.left == 0 &&
            featureBounds.bottom - featureBounds.top == 0
        ) {
            throw IllegalArgumentException("Bounds must be non zero")
        }
        // One edge at 0 is enough: left 0 with top 50 passes, while left 10 with top 20 throws.
        if (featureBounds.left != 0 && featureBounds.top != 0) {
            throw IllegalArgumentException("Bounding rectangle must start at the top or left window edge for folding features")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as HardwareFoldingFeature

        if (featureBounds != other.featureBounds) return false
        if (type != other.type) return false
        if (state != other.state) return false

        return true
    }

    /**
     * Uses the same three fields as equals, so equal features always hash alike.
     */
    override fun hashCode(): Int {
        var result = featureBounds.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    /**
     * featureBounds is printed through its own toString, without a label, before type and state.
     */
    override fun toString(): String {
        return HardwareFoldingFeature::class.java.simpleName + " { " +
            "$featureBounds" +
            ", type=" + type +
            ", state=" + state +
            " }"
    }
}
