/*
 * Turns an iAware phone-state report into the game-kit text the listener reads.
 */
package translator;

public interface Translator {
    String translate(String packageName, String report);
}
