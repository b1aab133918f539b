/*
 * A registered typeface: a the Typeface, b the family name, c the alias, d its cache key. An entry
 * is registered without a weight or slant, so d is the family name; a key from buildKey matches
 * none, and createTypeface then finds the entry by family.
 */
package font;

import android.graphics.Typeface;

public final class TypefaceEntry {
    public final Typeface a;
    public final String b;
    public final String c;
    public final String d;

    public TypefaceEntry(Typeface typeface, String family, String alias) {
        this.a = typeface;
        this.b = family;
        this.c = alias;
        this.d = family;
    }

    /** For example weight 700, slant 2 and family "serif" give "serif_700_2". */
    public static String buildKey(int weight, int slant, String family) {
        return family + "_" + weight + "_" + slant;
    }
}
