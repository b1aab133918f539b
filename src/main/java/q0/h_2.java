/*
 * A data store: data is the flow of its current value, j(transform, continuation) the suspending
 * update that stores transform(current) and returns it.
 */
package q0;

import kotlin.jvm.functions.Function2;

public interface h_2 {
    gf.d_2 getData();

    Object j(Function2<?, ?, ?> transform, pe.g_2 continuation);
}
