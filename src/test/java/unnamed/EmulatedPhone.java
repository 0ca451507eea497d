/*
 * Runs the MIDlet in a headless MicroEmulator for the tests. An EmulatorContext with no-UI display
 * and J2SE device parts is given to Common, which starts the MIDlet with in-memory record stores
 * and the SMS implementation; the constructor then waits for a first screen. Tests read the
 * current Displayable through DisplayAccess and pick commands by label as the menu would. They
 * poll with waitFor for effects that come later.
 */
package unnamed;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet as MicroEmulator's headless launcher does, with the SMS network stand-in, and
 * works its screens as a user would; the URLs handed to the platform are kept.
 */
final class EmulatedPhone {

    /**
     * A Vector, so adds made in platformRequest and reads in the tests are synchronized.
     */
    final List<String> platformRequests = new Vector<>();

    final MIDlet midlet;

    EmulatedPhone() throws InterruptedException {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Resources are loaded through the running MIDlet's class, so they come from its class
            // loader.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequests.add(url);
                // Under MIDP, false means the MIDlet need not exit before the request is handled,
                // so the MIDlet keeps running.
                return false;
            }
        };
        Common emulator = new Common(context);
        // The arguments keep record stores in memory, load SmsNetwork for the sms: scheme and name
        // the MIDlet class to start.
        emulator.initParams(new Vector<>(List.of("--rms", "memory", "--impl", "standin.SmsNetwork",
                        "application.DictMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // The first screen may be set after initMIDlet returns, so this waits up to about ten
        // seconds; the constructor does not fail if no screen appears.
        waitFor(() -> current() != null);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** The screen shown; the MIDlet's classes are its own class loader's, so they go by name. */
    Displayable current() {
        return display().getCurrent();
    }

    boolean shows(String className) {
        return current() != null && current().getClass().getName().equals(className);
    }

    /** Chooses the command with this label on the current screen, as from its menu. */
    void choose(String label) {
        Displayable screen = current();
        for (Object commandUI : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) commandUI).getCommand();
            if (command.getLabel().equals(label)) {
                // The screen captured before the loop is passed, so the listener sees the screen
                // the command was on.
                display().commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart (about ten seconds), and returns the condition's
        // final value for callers to assert on. A condition that is already true returns at once.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
