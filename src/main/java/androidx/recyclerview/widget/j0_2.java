/*
 * Callback address of a font registration: a is the native callback id and b the view id, handed
 * back through PxEmbedNative.nativeFontRegister.
 */
package androidx.recyclerview.widget;

public final class j0_2 {
    public final int a;
    public final int b;

    public j0_2(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
