/*
 * Provider: get() gives a new instance.
 */
package a7;

public interface b_2 {
    Object get();
}
