/*
 * Declares a parser that reports an image's type and orientation from either an input stream or a
 * byte buffer. The orientation methods also take an ArrayPool.
 */
package app.imageload;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.rtsp.dispatch.ArrayPool;

public interface ImageTypeParser {

    ImageHeaderParser.ImageType getTypeFromStream(InputStream is) throws IOException;

    ImageHeaderParser.ImageType getTypeFromBuffer(ByteBuffer buffer) throws IOException;

    int getOrientationFromStream(InputStream is, ArrayPool arrayPool) throws IOException;

    int getOrientationFromBuffer(ByteBuffer buffer, ArrayPool arrayPool) throws IOException;
}
