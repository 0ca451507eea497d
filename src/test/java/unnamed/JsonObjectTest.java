/*
 * Checks parsing against a reply shaped like the translation service's, with a nested object, a
 * null member and a numeric status. Also checks that malformed text and an absent key raise
 * JsonParseException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonObjectTest {

    @Test
    public void readsNestedObjectsOfTheServiceReply() throws Exception {
        JsonObject reply = new JsonObject("{\"responseData\": {\"translatedText\": \"\u0905\u091a\u094d\u091b\u093e\"},"
                + " \"responseDetails\": null, \"responseStatus\": 200}");
        JsonObject responseData = (JsonObject) reply.get("responseData");
        assertEquals("\u0905\u091a\u094d\u091b\u093e", responseData.getString("translatedText"));
        // The status 200 is read as a Long, so getString gives its toString.
        assertEquals("200", reply.getString("responseStatus"));
        // Whitespace between tokens is dropped, and quote writes the escaped quote back as \".
        assertEquals("{\"a\":[1,true,\"x\\\"y\"]}", new JsonObject(" { \"a\" : [ 1 , true , \"x\\\"y\" ] } ").toString());
    }

    @Test
    public void arrayKeepsAnEmptyElementAsNull() throws Exception {
        assertEquals("[1,null,{\"b\":2.5}]", new JsonArray(new JsonTokenizer("[1,,{\"b\":2.5}]")).toString());
        assertEquals("[]", new JsonArray(new JsonTokenizer("[ ]")).toString());
    }

    @Test
    public void malformedTextIsAParseException() {
        // The empty string fails at once, because nextClean returns 0 rather than '{'.
        String[] malformed = {"", "{\"a\": [1,2}", "{\"a\" 1}", "{\"a\": }", "{\"a\": \"open}", "{\"a\": tru}", "{\"a\": 1 \"b\": 2}"};
        for (String text : malformed) {
            try {
                new JsonObject(text);
                fail("parsed " + text);
            } catch (JsonParseException expected) {
            }
        }
        try {
            // The only member is null and so is not stored, which leaves the object empty and
            // makes the lookup throw.
            new JsonObject("{\"responseDetails\": null}").get("responseData");
            fail("found a missing key");
        } catch (JsonParseException expected) {
        }
    }
}
