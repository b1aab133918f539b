/*
 * Shared empty arrays plus binary searches over the first arrayLen elements of a sorted int or
 * long array. Each search returns the index of a match or the bitwise inverse of the insertion
 * point.
 */
package arrayutil

object ArrayUtils {
  @JvmField
  val EMPTY_OBJECTS: Array<Any?> = kotlin.arrayOfNulls<Any>(0)
  @JvmField
  val EMPTY_INTS = kotlin.IntArray(0)

  @JvmStatic
  fun binarySearchInts(arrayLen: Int, array: IntArray, searchValue: Int): Int {
    var lo = 0
    var hi = arrayLen - 1

    var mid: Int
    var midVal: Int
    while (lo <= hi) {
      // This is (lo + hi) ushr 1; the unsigned shift halves the sum correctly even past Int
      // overflow.
      mid = lo + hi ushr 1
      midVal = array[mid]
      if (midVal < searchValue) {
        lo = mid + 1
        continue
      }
      if (midVal <= searchValue) {
        return mid
      }
      hi = mid - 1
    }
    // Example: searching for 5 in [1, 3, 7] ends with lo at 2, so the result is -3. Any negative
    // result means the value was not found.
    return lo.inv()
  }

  @JvmStatic
  fun binarySearchLongs(array: LongArray, arrayLen: Int, searchValue: Long): Int {
    var lo = 0
    var hi = arrayLen - 1

    var mid: Int
    var midVal: Long
    while (lo <= hi) {
      mid = lo + hi ushr 1
      midVal = array[mid]
      if (midVal < searchValue) {
        lo = mid + 1
        continue
      }
      if (midVal <= searchValue) {
        return mid
      }
      hi = mid - 1
    }
    return lo.inv()
  }
}
