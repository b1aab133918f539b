/*
 * Input stream of a loading data source.
 */
package i1;

import java.io.FilterInputStream;
import java.io.InputStream;

public class j_2 extends FilterInputStream {
    public j_2(InputStream in) {
        super(in);
    }
}
