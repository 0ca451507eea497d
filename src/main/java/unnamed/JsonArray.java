/*
 * Holds a JSON array as a Vector. One constructor reads it from a JsonTokenizer, and toString
 * writes it back with each element serialised by JsonObject.valueToString.
 */
package unnamed;

import java.util.Vector;

public final class JsonArray {

    private Vector elements;

    public JsonArray() {
        this.elements = new Vector();
    }

    public JsonArray(final JsonTokenizer jsonTokenizer) throws JsonParseException {
        this();
        if (jsonTokenizer.nextClean() != '[') {
            throw jsonTokenizer.syntaxError("A JSONArray text must start with '['");
        }

        // A ']' straight after '[' yields an empty array.
        if (jsonTokenizer.nextClean() == ']') {
            return;
        }
        jsonTokenizer.next();
        while (true) {
            // A comma in value position stores a null element, so empty slots keep their positions
            // in the array.
            if (jsonTokenizer.nextClean() == ',') {
                jsonTokenizer.next();
                this.elements.addElement(null);
            } else {
                jsonTokenizer.next();
                this.elements.addElement(jsonTokenizer.nextValue());
            }

            switch (jsonTokenizer.nextClean()) {
                case ',':
                // A semicolon is accepted as a separator like a comma. A separator directly before
                // ']' ends the array, so a trailing comma is tolerated.
                case ';':
                    if (jsonTokenizer.nextClean() == ']') {
                        return;
                    }
                    jsonTokenizer.next();
                    break;
                case ']':
                    return;
                default:
                    throw jsonTokenizer.syntaxError("Expected a ',' or ']'");
            }
        }
    }

    private String join(String separator) throws JsonParseException {
        final int length = size();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(JsonObject.valueToString(this.elements.elementAt(i)));
        }
        return buf.toString();
    }

    private int size() {
        return this.elements.size();
    }

    public final String toString() {
        try {
            return '[' + join(",") + ']';
        } catch (Exception e) {
            // Any serialisation failure is reported as a null string rather than as an exception.
            return null;
        }
    }
}
