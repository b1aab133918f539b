/* Runs a Kotlin function as a Runnable (an executor task). */
package k6;

import kotlin.jvm.functions.Function0;

public final class FunctionRunnable implements Runnable {
    private final Function0<?> function;

    public FunctionRunnable(Function0<?> function, int kind) {
        this.function = function;
    }

    @Override
    public void run() {
        function.invoke();
    }
}
