/*
 * Finds the constructor of an extractor that lives in an optional extension.
 */
package extractor;

import java.lang.reflect.Constructor;

public final class ExtensionLoader {
    private final String className;
    private final Class<?>[] parameterTypes;

    public ExtensionLoader(String className, Class<?>... parameterTypes) {
        this.className = className;
        this.parameterTypes = parameterTypes;
    }

    public Constructor<?> loadConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).asSubclass(ContainerParser.class).getConstructor(parameterTypes);
    }
}
