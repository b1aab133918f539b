package urllaunch;

/** The url_launcher host API implemented by the launcher. */
public interface LaunchApi {
}
