/*
 * Reads JSON text by position in one source string. nextClean skips whitespace, and nextValue
 * looks at the first character to choose between nextString, JsonObject, JsonArray or a scan of an
 * unquoted word. JsonObject and JsonArray are given this same tokenizer, so all of them move the
 * one index forward. A caller that reads a character only to look at it calls next() to put it
 * back for the next read. Error messages carry the index reached.
 */
package unnamed;

/**
 * Reads JSON text one character at a time; next() steps back one character so that the last one
 * read is read again.
 */
public final class JsonTokenizer {

    private String source;

    /**
     * Position of the next character. read() advances it even past the end, so it can exceed the
     * length; next() undoes only one such step.
     */
    private int index;

    public JsonTokenizer(final String source) {
        this.source = source;
        this.index = 0;
    }

    /**
     * Steps back one character.
     */
    public final void next() {
        // At index 0 nothing has been read, so there is nothing to step back over.
        if (this.index > 0) {
            this.index--;
        }
    }

    /**
     * Returns the next character, or 0 past the end of the text.
     */
    private char read() {
        char c = this.index < this.source.length() ? this.source.charAt(this.index) : 0;
        this.index++;
        return c;
    }

    /**
     * Returns the next character that is not whitespace, or 0 past the end of the text.
     */
    public final char nextClean() {
        while (true) {
            char c = read();
            // Without the c == 0 test, the end of text (read as 0, which is below ' ') would count
            // as whitespace and loop forever.
            if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    /**
     * Reads a string, object, array, number, true, false or null; null is returned as null.
     */
    public final Object nextValue() throws JsonParseException {
        char c = nextClean();
        // Single-quoted strings are accepted too; the closing quote must match the opening one.
        if (c == '"' || c == '\'') {
            return nextString(c);
        }
        if (c == '{') {
            // JsonObject and JsonArray expect to read the opening bracket themselves, so it is put
            // back first.
            next();
            return new JsonObject(this);
        }
        if (c == '[') {
            next();
            return new JsonArray(this);
        }

        StringBuffer buffer = new StringBuffer();
        // Collects an unquoted word up to whitespace, the end of text or a delimiter. For example,
        // "200}" gives "200" and stops at '}'.
        while (c > ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            buffer.append(c);
            c = read();
        }
        // The character that ended the word has been consumed; stepping back leaves it, such as
        // the ',' or '}' that JsonObject checks next.
        next();

        String text = buffer.toString();
        if (text.equals("true")) {
            return new Boolean(true);
        } else if (text.equals("false")) {
            return new Boolean(false);
        } else if (text.equals("null")) {
            return null;
        }
        try {
            // Text with no '.', 'e' or 'E' is parsed as a Long: "200" gives 200L and "2.5" gives a
            // Double. A whole number too large for a long throws, and that becomes a syntax error
            // rather than a Double.
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                return new Long(Long.parseLong(text));
            }
            return new Double(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            // An empty word, as in {"a": } where '}' stops the scan at once, reports "Missing
            // value".
            throw syntaxError(text.length() == 0 ? "Missing value" : "Unexpected value " + text);
        }
    }

    private String nextString(final char quote) throws JsonParseException {
        StringBuffer buffer = new StringBuffer();
        while (true) {
            char c = read();
            if (c == 0 || c == '\n' || c == '\r') {
                throw syntaxError("Unterminated string");
            }
            if (c == quote) {
                return buffer.toString();
            }
            if (c == '\\') {
                c = read();
                switch (c) {
                    case 'b':
                        buffer.append('\b');
                        break;
                    case 't':
                        buffer.append('\t');
                        break;
                    case 'n':
                        buffer.append('\n');
                        break;
                    case 'f':
                        buffer.append('\f');
                        break;
                    case 'r':
                        buffer.append('\r');
                        break;
                    case 'u':
                        if (this.index + 4 > this.source.length()) {
                            throw syntaxError("Illegal escape");
                        }
                        try {
                            buffer.append((char) Integer.parseInt(
                                    this.source.substring(this.index, this.index + 4), 16));
                        } catch (NumberFormatException e) {
                            throw syntaxError("Illegal escape");
                        }
                        this.index += 4;
                        break;
                    case '"':
                    case '\'':
                    case '\\':
                    case '/':
                        buffer.append(c);
                        break;
                    default:
                        throw syntaxError("Illegal escape");
                }
            } else {
                buffer.append(c);
            }
        }
    }

    public final JsonParseException syntaxError(final String message) {
        return new JsonParseException(message + " at character " + this.index);
    }
}
