/* A content URI with the context to resolve it (kind names the use, 27: a SAF document child). */
package common;

public final class UriHolder {
    public final int kind;
    public final Object context;
    public final Object uri;

    public UriHolder(int kind, Object context, Object uri) {
        this.kind = kind;
        this.context = context;
        this.uri = uri;
    }
}
