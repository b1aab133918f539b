package signin;

/** Sign-in options; defaults when none are given. */
public final class SignInSettings {
    public static final SignInSettings defaults = new SignInSettings();
}
