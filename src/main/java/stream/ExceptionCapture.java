package stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Passes reads through and keeps the first IOException a read throws. */
public final class ExceptionCapture extends FilterInputStream {
    public volatile IOException exception;

    public ExceptionCapture(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        try {
            return super.read();
        } catch (IOException e) {
            if (exception == null) exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            return super.read(b, off, len);
        } catch (IOException e) {
            if (exception == null) exception = e;
            throw e;
        }
    }
}
