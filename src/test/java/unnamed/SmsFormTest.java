/*
 * Opens the SMS form from the main menu and checks sending. SmsNetwork prints each sent message to
 * standard output, so the constructor redirects System.out into a buffer. restoreConsole puts the
 * console back after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

public class SmsFormTest {

    private final PrintStream console = System.out;

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private final EmulatedPhone phone;

    public SmsFormTest() throws InterruptedException {
        phone = new EmulatedPhone();
        // Redirected after start-up, so the buffer holds only output from the SMS steps; autoflush
        // makes each println visible at once.
        System.setOut(new PrintStream(sent, true));
        phone.choose("Send Translator To Friend");
        assertTrue(EmulatedPhone.waitFor(() -> phone.shows("unnamed.SmsForm")));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    private String sentText() {
        return sent.toString();
    }

    @Test
    public void sendGoesToTheFriendsNumberAndShowsSuccess() throws Exception {
        ((TextField) ((Form) phone.current()).get(1)).setString("1234567890");
        phone.choose("Send");
        assertTrue(EmulatedPhone.waitFor(() -> "Sms Success!".equals(phone.current().getTitle())));
        // The expected line is the address built from the typed number, then the message text, as
        // SmsNetwork prints them.
        assertTrue(sentText(), sentText().contains("sms://+911234567890:6543 Download free Mobile Eng-Hindi"
                + " Translator http://translator-app.example/apps/mtranslatejad.php"));
    }

    @Test
    public void blankNumberSendsNothing() throws Exception {
        phone.choose("Send");
        // There is no event to wait for when nothing should happen, so the test sleeps a fixed
        // second before checking.
        Thread.sleep(1000);
        assertFalse(sentText().contains("sms://"));
        assertTrue(phone.shows("unnamed.SmsForm"));
    }
}
