package parser;

import android.net.Uri;

import java.io.IOException;

import datasource.DataStream;

/** Parses loaded data into a result object. */
public interface ConfigConstants {
    Object loadResource(Uri uri, DataStream stream) throws IOException;
}
