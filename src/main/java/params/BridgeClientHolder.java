package params;

/** A key parameters variant (output prefix kind). */
public final class BridgeClientHolder {
    private final String name;

    public BridgeClientHolder(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
