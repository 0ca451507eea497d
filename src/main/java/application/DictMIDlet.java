/*
 * Entry point of the MIDlet: the constructor publishes the instance statically and builds the main
 * form and text renderer, startApp shows the main form, and every screen change in the app goes
 * through switchDisplayable.
 */
package application;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainForm;
import unnamed.TextImageRenderer;

public class DictMIDlet extends MIDlet {

    private Display display;

    public MainForm mainForm;

    public static DictMIDlet instance;

    public TextImageRenderer textRenderer;

    public DictMIDlet() {
        instance = this;
        display = Display.getDisplay(this);

        mainForm = new MainForm(this);

        textRenderer = new TextImageRenderer();

    }

    public void switchDisplayable(final Displayable form) {
        display.setCurrent(form);
    }

    public void startApp() {
        switchDisplayable(mainForm);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exitMIDlet() {
        // destroyApp does no cleanup, so exiting comes down to telling the platform through
        // notifyDestroyed.
        destroyApp(false);
        notifyDestroyed();
    }
}
