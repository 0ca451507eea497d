/*
 * Percent-encodes text for a URL query value one character at a time. A space becomes '+', a fixed
 * set of reserved ASCII punctuation becomes '%' plus two upper-case hex digits, and everything
 * else is copied unchanged. For example, "a b&c" encodes to "a+b%26c".
 */
package unnamed;

public final class UrlEncoder {

    public static String encode(final String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case ' ': {
                    // Uses '+' rather than %20, following the form-encoding convention for query
                    // strings. A literal '+' is escaped further down so the two stay
                    // distinguishable.
                    buffer.append("+");
                    break;
                }
                case '!': {
                    buffer.append("%21");
                    break;
                }
                case '#': {
                    buffer.append("%23");
                    break;
                }
                case '$': {
                    buffer.append("%24");
                    break;
                }
                case '%': {
                    // The percent sign itself is escaped so that input like "50%" is not read as
                    // the start of an escape sequence; "50%" becomes "50%25".
                    buffer.append("%25");
                    break;
                }
                case '&': {
                    buffer.append("%26");
                    break;
                }
                case '\'': {
                    buffer.append("%27");
                    break;
                }
                case '(': {
                    buffer.append("%28");
                    break;
                }
                case ')': {
                    buffer.append("%29");
                    break;
                }
                case '*': {
                    buffer.append("%2A");
                    break;
                }
                case '+': {
                    buffer.append("%2B");
                    break;
                }
                case ',': {
                    buffer.append("%2C");
                    break;
                }
                case '/': {
                    buffer.append("%2F");
                    break;
                }
                case ':': {
                    buffer.append("%3A");
                    break;
                }
                case ';': {
                    buffer.append("%3B");
                    break;
                }
                case '=': {
                    buffer.append("%3D");
                    break;
                }
                case '?': {
                    buffer.append("%3F");
                    break;
                }
                case '@': {
                    buffer.append("%40");
                    break;
                }
                case '[': {
                    buffer.append("%5B");
                    break;
                }
                case ']': {
                    buffer.append("%5D");
                    break;
                }

                // Letters, digits and every character not listed above pass through. This includes
                // non-ASCII characters, which are appended as raw characters without UTF-8 byte
                // encoding, so "é" stays "é".
                default:
                    buffer.append(c);
                    break;
            }
        }
        return buffer.toString();
    }
}
