package kotlin.text;

import java.util.AbstractList;
import java.util.regex.Matcher;

import app.keyset.KeysetWrapper;

/** A match's group values: group i of the wrapper's matcher, "" when the group did not match. */
public final class f_2 extends AbstractList<String> {
    private final KeysetWrapper match;

    public f_2(KeysetWrapper match) {
        this.match = match;
    }

    @Override
    public String get(int index) {
        String s = ((Matcher) match.data).group(index);
        return s == null ? "" : s;
    }

    @Override
    public int size() {
        return ((Matcher) match.data).groupCount() + 1;
    }
}
