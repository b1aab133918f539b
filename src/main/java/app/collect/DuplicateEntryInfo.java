/*
 * Holds a key and the two values seen for it, and builds the matching IllegalArgumentException;
 * for example, key k with values 1 and 2 gives "Multiple entries with same key: k=1 and k=2".
 */
package app.collect;

public final class DuplicateEntryInfo {
  public final Object key;
  public final Object firstValue;
  public final Object secondValue;

  public DuplicateEntryInfo(Object key, Object firstValue, Object secondValue) {
    this.key = key;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }

  public final IllegalArgumentException duplicateKeyException() {
      String keyText = String.valueOf(this.key);
      return new IllegalArgumentException("Multiple entries with same key: " + keyText + "=" + this.firstValue
              + " and " + keyText + "=" + this.secondValue);
  }
}
