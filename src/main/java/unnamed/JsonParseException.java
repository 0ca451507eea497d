package unnamed;

/**
 * Thrown when JSON text is malformed or a value cannot be read or written.
 */
public final class JsonParseException extends Exception {

    /**
     * Made by JsonTokenizer.syntaxError, the message also ends with the character position.
     */
    public JsonParseException(final String message) {
        super(message);
    }
}
