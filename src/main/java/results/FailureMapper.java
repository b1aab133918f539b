/*
 * Rethrows the exception of a failed kotlin.Result value; other values pass.
 */
package results;

public final class FailureMapper {
    public static void throwIfFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
