/*
 * Declares one method that takes an object, a file and options and returns a boolean.
 */
package app.imageload;

import java.io.File;

public interface FileProcessor {

    boolean handleFile(Object obj, File file, Options options);
}
