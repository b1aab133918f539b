/*
 * Declares one initialize call that implementers need made before first use.
 */
package app.resource;

/** A resource that needs to be initialized before use. */
public interface Initializable {
  void initialize();
}
