/*
 * Parses a loaded stream into a manifest.
 */
package e2;

import java.io.IOException;

public interface q_2 {
    Object k(android.net.Uri uri, i1.j_2 input) throws IOException;
}
