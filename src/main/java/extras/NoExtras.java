package extras;

public final class NoExtras extends ExtrasBase {
    public static final NoExtras instance = new NoExtras();
}
