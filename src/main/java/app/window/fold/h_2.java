package app.window.fold;

/** Entry of the window info tracker (its companion instance is a). */
public final class h_2 {
    public static final h_2 a = new h_2();
}
