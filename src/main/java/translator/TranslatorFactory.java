/*
 * Hands out the translator for reports that need no conversion.
 */
package translator;

public final class TranslatorFactory {
    private static final Translator DEFAULT = (packageName, report) -> report;

    public static Translator getDefaultTranslator() {
        return DEFAULT;
    }
}
