package console;

/** A page's console message as the X5 chrome client gets it. */
public final class ConsoleMessageTranslator {
    public final String message;
    public final int lineNumber;
    public final String sourceId;

    public ConsoleMessageTranslator(String message, int lineNumber, String sourceId) {
        this.message = message;
        this.lineNumber = lineNumber;
        this.sourceId = sourceId;
    }
}
