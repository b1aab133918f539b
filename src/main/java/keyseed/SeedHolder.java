package keyseed;

/** Process-wide random seed that the stored-key cipher key is drawn from. */
public final class SeedHolder {
    public static String seed = "";

    private SeedHolder() {
    }
}
