/*
 * Lock shared by a renderer's flush and the work run with it.
 */
package render;

public abstract class Sync {
    public final Object lock = new Object();

    public abstract void flush();
}
