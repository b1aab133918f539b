/*
 * A store scope that can be closed.
 */
package q0;

public interface a_2 {
    void close();
}
