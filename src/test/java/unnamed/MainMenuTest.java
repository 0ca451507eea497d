/*
 * JUnit makes a new instance per test, so each test gets a fresh emulated phone from the
 * constructor. The tests then drive the main form's menu: start-up, About and Back, the link
 * command and Exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    private final EmulatedPhone phone;

    public MainMenuTest() throws InterruptedException {
        phone = new EmulatedPhone();
    }

    @Test
    public void startShowsMainForm() throws Exception {
        assertEquals("application.DictMIDlet", phone.midlet.getClass().getName());
        // The platform makes the one MIDlet; a phone refuses a second one made by the suite.
        assertSame(phone.midlet, phone.midlet.getClass().getField("instance").get(null));
        assertTrue(phone.shows("unnamed.MainForm"));
        assertEquals("Mobile Hindi Dictionary/Translator", phone.current().getTitle());
    }

    @Test
    public void aboutShowsLogoAndBackClearsStatus() throws Exception {
        Displayable mainForm = phone.current();
        // Item 1 of the main form is the status line. Text is put in first so that Back can be
        // seen to clear it.
        StringItem status = (StringItem) ((Form) mainForm).get(1);
        status.setText("Process Completed\n");
        phone.choose("About");
        assertTrue(EmulatedPhone.waitFor(() -> phone.shows("unnamed.AboutForm")));
        assertNotNull(((ImageItem) ((Form) phone.current()).get(0)).getImage());

        phone.choose("Back");
        // Waits for the very same Form object, not just one of the same class.
        assertTrue(EmulatedPhone.waitFor(() -> phone.current() == mainForm));
        assertEquals("", status.getText());
    }

    @Test
    public void linkIsHandedToThePlatformAndTheMidletStays() throws Exception {
        phone.choose("Follow us on TT");
        assertTrue(EmulatedPhone.waitFor(() -> !phone.platformRequests.isEmpty()));
        // The URL is the one the MIDlet passed to platformRequest and EmulatedPhone recorded.
        assertEquals("http://m.twitter.com/TranslatorApp", phone.platformRequests.get(0));
        // The MIDlet is still current because platformRequest returned false.
        assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue(phone.shows("unnamed.MainForm"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        phone.choose("Exit");
        // Exit shows as the bridge no longer reporting this MIDlet as current.
        assertTrue(EmulatedPhone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet));
    }
}
