/*
 * Decrements an int by one but never goes below zero: 5 gives 4, while 0 and any negative number
 * give 0.
 */
package app.bridge;

import java.util.function.IntUnaryOperator;

public final class DecrementFloorZero implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int operand) {
        if (operand > 0) {
            return operand - 1;
        }
        return 0;
    }
}
