/*
 * Which characters to trim from the pieces of a split; NONE trims nothing.
 */
package text;

public abstract class CharFilter {
    public static final CharFilter NONE = new CharFilter() {
        @Override
        public boolean matches(char c) {
            return false;
        }
    };

    public abstract boolean matches(char c);
}
