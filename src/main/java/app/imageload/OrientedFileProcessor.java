/*
 * Extends the file callback with a method that reads an orientation value from options.
 */
package app.imageload;

public interface OrientedFileProcessor extends FileProcessor {

    int getOrientation(Options options);
}
