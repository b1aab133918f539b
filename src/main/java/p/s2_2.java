/*
 * The seven parts (a to g) of a factory.
 */
package p;

public final class s2_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
}
