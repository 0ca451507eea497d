package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * JSON object parsed from text; a key whose value is null is not stored.
 */
public final class JsonObject {

    private Hashtable members;

    public JsonObject(final String source) throws JsonParseException {
        this(new JsonTokenizer(source));
    }

    public JsonObject(final JsonTokenizer jsonTokenizer) throws JsonParseException {
        this.members = new Hashtable();
        if (jsonTokenizer.nextClean() != '{') {
            throw jsonTokenizer.syntaxError("A JSONObject text must start with '{'");
        }
        if (jsonTokenizer.nextClean() == '}') {
            return;
        }
        jsonTokenizer.next();
        while (true) {
            Object key = jsonTokenizer.nextValue();
            if (!(key instanceof String)) {
                throw jsonTokenizer.syntaxError("A JSONObject key must be a string");
            }
            if (jsonTokenizer.nextClean() != ':') {
                throw jsonTokenizer.syntaxError("Expected a ':' after a key");
            }
            Object value = jsonTokenizer.nextValue();
            if (value != null) {
                this.members.put(key, value);
            }

            switch (jsonTokenizer.nextClean()) {
                case ',':
                    break;
                case '}':
                    return;
                default:
                    throw jsonTokenizer.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    public final Object get(final String key) throws JsonParseException {
        Object value = this.members.get(key);
        if (value == null) {
            throw new JsonParseException("JSONObject[" + quote(key) + "] not found");
        }
        return value;
    }

    public final String getString(final String key) throws JsonParseException {
        return get(key).toString();
    }

    /**
     * Writes a value as JSON text: strings are quoted, null is written as null.
     */
    public static String valueToString(final Object value) throws JsonParseException {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return quote((String) value);
        }
        if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())) {
            throw new JsonParseException("JSON does not allow non-finite numbers");
        }
        return value.toString();
    }

    private static String quote(final String string) {
        StringBuffer buffer = new StringBuffer("\"");
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == '"' || c == '\\') {
                buffer.append('\\').append(c);
            } else if (c < ' ') {
                String hex = Integer.toHexString(c);
                buffer.append("\\u0000".substring(0, 6 - hex.length())).append(hex);
            } else {
                buffer.append(c);
            }
        }
        return buffer.append('"').toString();
    }

    /**
     * Returns null instead of throwing when a member cannot be serialised, as JsonArray does.
     */
    public final String toString() {
        try {
            StringBuffer buffer = new StringBuffer("{");
            Enumeration keys = this.members.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                if (buffer.length() > 1) {
                    buffer.append(',');
                }
                buffer.append(quote(key.toString())).append(':')
                        .append(valueToString(this.members.get(key)));
            }
            return buffer.append('}').toString();
        } catch (Exception e) {
            return null;
        }
    }
}
