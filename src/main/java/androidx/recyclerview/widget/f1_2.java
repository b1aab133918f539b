package androidx.recyclerview.widget;

/** A full-span item of the span lookup: a is its adapter position. */
public final class f1_2 {
    public int a;
}
