/*
 * A value kept in a Hashtable by key.
 */
package ob;

public interface h_2 {
}
