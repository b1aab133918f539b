/*
 * Builder of a list multimap: b holds the name -> values map once the first entry is added.
 */
package i8;

public final class j0_2 {
    public Object b;
    public final int expectedValuesPerKey;

    public j0_2(int expectedValuesPerKey) {
        this.expectedValuesPerKey = expectedValuesPerKey;
    }
}
