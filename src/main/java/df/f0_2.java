package df;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** The dispatcher background SDK coroutines run on. */
public final class f0_2 {
    public static final CoroutineDispatcher a = Dispatchers.getIO();
}
