package rf;

import java.util.List;

/** HTTP headers as a flat name/value list, with the name and value checks requests apply. */
public final class m_2 {
    final List<String> namesAndValues;

    public m_2(List<String> namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public static void a(String name) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c <= ' ' || c >= 127) {
                throw new IllegalArgumentException("Unexpected char " + (int) c + " in header name: " + name);
            }
        }
    }

    public static void b(String value, String name) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c < ' ' && c != '\t') || c >= 127) {
                throw new IllegalArgumentException("Unexpected char " + (int) c + " in " + name + " value");
            }
        }
    }

    public int f() {
        return namesAndValues.size() / 2;
    }

    public String d(int i) {
        return namesAndValues.get(i * 2);
    }

    public String g(int i) {
        return namesAndValues.get(i * 2 + 1);
    }
}
