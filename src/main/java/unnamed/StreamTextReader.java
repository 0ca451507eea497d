package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamTextReader {

    /**
     * Reads the stream as UTF-8 text. A backslash starts an escape: the next
     * six characters are skipped, two decimal digits give the character and
     * one more character is skipped.
     */
    public static String readText(InputStream inputStream) {
        // The buffer stays null until the stream is confirmed, so a null stream makes the final
        // toString throw.
        StringBuffer buffer = null;
        InputStreamReader reader = null;
        try {
            if (inputStream == null) {
                throw new Exception("ByteArrayInputStream is Empty");
            }
            reader = new InputStreamReader(inputStream, "UTF-8");

            buffer = new StringBuffer();
            int i;

            while ((i = reader.read()) > -1) {
                if (i == '\\') {
                    String uniCode = "";
                    // An escape takes ten characters in all: six skipped, two decimal digits, one
                    // trailing character skipped.
                    for (int k = 0; k < 2 + 4; k++) {
                        reader.read();
                    }

                    for (int j = 0; j < 2; j++) {
                        uniCode += (char) reader.read();
                    }

                    reader.read();
                    // The digits are read as decimal, so an escape ending in "65" adds 'A'. Other
                    // characters throw, and the text read so far is lost.
                    buffer.append((char) Integer.parseInt(uniCode));
                    continue;
                }
                buffer.append((char) i);
            }
            reader.close();

        } catch (Exception exception) {
            System.out.println(exception);
        }
        return buffer.toString();
    }
}
