/*
 * One translation request, carried out by execute. It encodes the text into a query to an HTTP
 * translation service with the language pair fixed in the URL, reads the JSON reply and extracts
 * responseData.translatedText. It then hands the result to the form's showImage, reporting stages
 * 0 to 4 through showProgress along the way. The cancelled and inProgress flags let the form drop
 * a task before it starts or skip a duplicate submission.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TranslateTask {

    public MainForm form;

    public String text;

    private String result;

    private boolean cancelled;

    boolean inProgress;

    public final void cancel() {
        this.cancelled = true;
    }

    public final void execute() throws IOException {
        // A cancelled or already running task does no work, but it still reaches showImage below
        // with whatever result it already holds, which is null for a task that never ran.
        if (!this.cancelled && !this.inProgress) {
            this.inProgress = true;

            try {
                this.result = null;
                // Text of one character or less skips the request and leaves the result null.
                if (this.text.length() > 1) {
                    this.form.showProgress(0);

                    String responseText = null;
                    HttpConnection http = null;
                    InputStream in = null;

                    try {
                        StringBuffer googlequery = new StringBuffer(
                                "http://ajax.googleapis.com/ajax/services/language/translate?v=1.0&langpair=en%7Chi&q=");
                        googlequery.append(UrlEncoder.encode(this.text));
                        System.out.println(googlequery.toString());

                        http = (HttpConnection) Connector.open(
                                googlequery.toString(), Connector.READ);

                        http.setRequestProperty("user-agent",
                                "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.0.9) Gecko/20061206 Firefox/1.5.0.9");
                        this.form.showProgress(1);


                        // Any status other than 200 leaves the result null; progress still ends at
                        // 4 in the finally block.
                        if (http.getResponseCode() == HttpConnection.HTTP_OK) {
                            this.form.showProgress(2);

                            in = http.openInputStream();
                            responseText = StreamTextReader.readText(in);
                            this.form.showProgress(3);
                            result = parseResult(responseText);
                        }
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e) {}

                        try {
                            if (http != null) {
                                http.close();
                            }
                        } catch (Exception e) {}
                        this.form.showProgress(4);
                    }
                }
            } finally {
                // Cleared in finally so that a thrown IOException does not leave the task marked
                // as running, which would block resubmitting the same text.
                this.inProgress = false;
            }
        }
        this.form.showImage(this.result);
    }

    public final void setQuery(final String text) {
        final String trimmedQuery = text.trim();
        // Setting the same trimmed text again leaves the cancelled flag as it was.
        if (!trimmedQuery.equals(this.text)) {
            this.text = trimmedQuery;
            this.cancelled = false;
        }
    }

    private static String parseResult(final String jsonString) {
        try {
            JsonObject object = new JsonObject(jsonString);
            JsonObject responseData = (JsonObject) object.get("responseData");
            return responseData.getString("translatedText");
        } catch (Exception e) {
            // Parse failures, including a missing responseData field, return the exception's text,
            // which is then displayed as if it were the translation.
            return e.toString();
        }

    }
}
