/* Overflow-checked int arithmetic. */
package app.math;

public final class MathChecks {
    private MathChecks() {
    }

    public static int checkedAdd(int a, int b) {
        long sum = (long) a + b;
        if (sum != (int) sum) {
            throw new ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ")");
        }
        return (int) sum;
    }
}
