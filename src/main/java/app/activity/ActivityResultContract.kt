/*
 * Describes a launch-and-parse contract. createIntent turns a caller's input into the Intent to
 * start, and parseResult maps the result code and optional Intent that come back into the output
 * type. getSynchronousResult lets a subclass answer with an ImmediateResult before any Intent is
 * built. The base class supplies no such answer.
 */
package app.activity

import android.content.Context
import android.content.Intent
import app.result.ImmediateResult

/**
 * Turns an input into an [Intent] to start and parses the result that comes back.
 *
 * @param I type of the input.
 * @param O type of the parsed result.
 */
public abstract class ActivityResultContract<I, O> {
    /**
     * Creates the intent to start for [input].
     *
     * @param context Context that can be used to create the intent.
     * @param input Input given by the caller.
     */
    public abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Converts the returned result code and intent to [O].
     *
     * @param resultCode the result code that came back.
     * @param intent the intent that came back, if any.
     */
    public abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Returns a result that needs no intent to be started, or null. This default always returns null.
     *
     * @param context Context that can be used to resolve the result.
     * @param input Input given by the caller.
     */
    public open fun getSynchronousResult(context: Context, input: I): ImmediateResult<O>? {
        // Subclasses override this to give a result without starting anything; returning null
        // leaves the work to createIntent and parseResult.
        return null
    }
}
