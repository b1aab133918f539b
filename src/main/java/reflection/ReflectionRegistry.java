package reflection;

/** Shared log level of the player and webview logs (android.util.Log levels). */
public final class ReflectionRegistry {
    public static int logLevel = android.util.Log.INFO;

    private ReflectionRegistry() {
    }
}
