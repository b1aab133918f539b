/*
 * A renderer prepared before its sync flushes.
 */
package render;

public interface Renderer {
    void prepare();
}
