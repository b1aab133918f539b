/*
 * Declares a decoder that first checks whether it can decode a source under given options, then
 * decodes it to a resource at a requested width and height.
 */
package app.imageload;

import java.io.IOException;

import app.resource.Resource;

public interface ImageDecoder {

    boolean canDecode(Object source, Options options) throws IOException;

    Resource decode(Object source, int width, int height, Options options) throws Exception;
}
