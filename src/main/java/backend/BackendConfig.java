package backend;

/** Options of a transport backend; kind selects the preset. */
public final class BackendConfig {
    public final int kind;

    public BackendConfig(int kind) {
        this.kind = kind;
    }
}
