package app.network.handler;

/** One request parameter; an empty name sends the value alone. */
public final class Param {
    public final String name;
    public final String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
