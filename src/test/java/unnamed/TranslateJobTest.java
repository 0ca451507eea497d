/*
 * Runs a translation end to end. A local TranslationService HTTP server is reached through the JVM
 * http proxy properties, text is submitted on the main form, and the status line and image item
 * are checked. A second test points the proxy at a closed port and checks that the connection
 * failure is reported.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.TranslationService;

public class TranslateJobTest {

    private static int freePort() throws Exception {
        // Binding port 0 lets the system choose an unused port, which is returned once the socket
        // closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Test
    public void submitShowsTheTranslationAsAnImage() throws Exception {
        HttpServer service = new TranslationService().start(freePort());
        try {
            // Set before the phone is made, so the emulator's HTTP requests go to the local server
            // as their proxy.
            useProxyPort(service.getAddress().getPort());
            EmulatedPhone phone = new EmulatedPhone();
            Form mainForm = (Form) phone.current();
            StringItem status = (StringItem) mainForm.get(1);
            ImageItem imageItem = (ImageItem) mainForm.get(2);

            ((TextField) mainForm.get(0)).setString("Good Water");
            phone.choose("Submit");
            assertTrue(EmulatedPhone.waitFor(() -> "Process Completed\n".equals(status.getText())));
            assertTrue(EmulatedPhone.waitFor(() -> imageItem.getImage() != null));
            // "good water" is "\u0905\u091a\u094d\u091b\u093e \u092a\u093e\u0928\u0940": with the
            // 8 px wide glyph images the words are 31 and 29 px wide, 4 px apart, on one 19 px line.
            Image image = imageItem.getImage();
            assertEquals(64, image.getWidth());
            assertEquals(19, image.getHeight());

            // The same text again, once the first request is done, asks the service again.
            status.setText("");
            phone.choose("Submit");
            assertTrue(EmulatedPhone.waitFor(() -> "Process Completed\n".equals(status.getText())));
            // A new Image object shows that the service was asked again, rather than the old image
            // being kept.
            assertTrue(EmulatedPhone.waitFor(() -> imageItem.getImage() != image));
            Image again = imageItem.getImage();

            status.setText("");
            ((TextField) mainForm.get(0)).setString("a");
            phone.choose("Submit");
            Thread.sleep(1000);
            assertEquals("", status.getText());
            assertSame(again, imageItem.getImage());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            service.stop(0);
        }
    }

    @Test
    public void unreachableServiceIsShownInTheStatusLine() throws Exception {
        // Nothing listens on the freed port, so the connection is refused and TranslateJob puts
        // the IOException's toString on the status line.
        useProxyPort(freePort());
        EmulatedPhone phone = new EmulatedPhone();
        Form mainForm = (Form) phone.current();
        ((TextField) mainForm.get(0)).setString("cat");
        phone.choose("Submit");
        StringItem status = (StringItem) mainForm.get(1);
        assertTrue(EmulatedPhone.waitFor(() -> status.getText().startsWith("java.net.ConnectException")));
    }
}
