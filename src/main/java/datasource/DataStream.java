package datasource;

import java.io.InputStream;

/** A stream of loaded data. */
public abstract class DataStream extends InputStream {
}
