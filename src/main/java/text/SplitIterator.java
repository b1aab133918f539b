/*
 * Splits input at whitespace, trimming each piece with the splitter's CharFilter (payload) and
 * stopping at its limit (index), whose last piece keeps the rest.
 */
package text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.net.http.RequestHandler;

public final class SplitIterator implements Iterator<String> {
    private final CharFilter trimmer;
    private final CharSequence input;
    private int limit;
    private int offset;

    public SplitIterator(Object strategy, RequestHandler splitter, CharSequence input) {
        this.trimmer = (CharFilter) splitter.payload;
        this.limit = splitter.index;
        this.input = input;
    }

    @Override
    public boolean hasNext() {
        return offset <= input.length();
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int end = offset;
        if (--limit > 0) {
            while (end < input.length() && !Character.isWhitespace(input.charAt(end))) {
                end++;
            }
        } else {
            end = input.length();
        }
        int start = offset;
        offset = end + 1;
        while (start < end && trimmer.matches(input.charAt(start))) {
            start++;
        }
        while (end > start && trimmer.matches(input.charAt(end - 1))) {
            end--;
        }
        return input.subSequence(start, end).toString();
    }
}
