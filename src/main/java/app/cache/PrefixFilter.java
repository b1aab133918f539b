/*
 * Accepts a directory entry only when its name starts with the stored prefix; the kind value is
 * kept and switched on, but every kind applies the same startsWith test.
 */
package app.cache;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFilter implements FilenameFilter {

    public final int kind;

    public final String prefix;

    public PrefixFilter(String prefix, int kind) {
        this.kind = kind;
        this.prefix = prefix;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String name) {
        int kind = this.kind;
        String prefix = this.prefix;
        switch (kind) {
            case 0:
                return name.startsWith(prefix);
            default:
                return name.startsWith(prefix);
        }
    }
}
