/* A value built on first getValue and kept. */
package le

interface Lazy<out T> {
  fun getValue(): T
}
