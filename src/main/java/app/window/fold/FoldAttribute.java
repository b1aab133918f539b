/*
 * A named fold attribute (feature type or posture state).
 */
package app.window.fold;

public final class FoldAttribute {
    public final String name;

    public FoldAttribute(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
