/*
 * The throttled work of a kind-15 RequestHandler.
 */
package builder;

public final class MultiBuilder {
    public final Object owner;
    public final int kind;

    public MultiBuilder(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
