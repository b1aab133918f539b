/* Builds a thread-safe Lazy from its initializer. */
package le

object LazyFactory {
  @JvmStatic
  fun <T> create(initializer: () -> T): Lazy<T> = object : Lazy<T> {
    private val lazy = kotlin.lazy(initializer)
    override fun getValue(): T = lazy.value
  }
}
