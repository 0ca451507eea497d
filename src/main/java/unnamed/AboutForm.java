/*
 * Builds a read-only About screen from a logo and contact text items, and its one Back command
 * returns to the screen it was opened from, which must be the main form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class AboutForm extends Form implements CommandListener {

    private Displayable previous;

    private Command backCommand;

    public Image logo;

    public ImageItem logoItem;

    public StringItem webItem, mobileItem, supportItem, twitterItem;

    public AboutForm(final Displayable displayable) {
        super("About");
        this.previous = displayable;

        this.backCommand = new Command("Back", Command.BACK, 0);

        try {
        	// A missing or unreadable image resource is swallowed, leaving logo null so the image
        	// item below is created empty instead of the screen failing.
        	logo = Image.createImage("/about.png");
        } catch (Exception e) {}
        logoItem = new ImageItem("", this.logo, ImageItem.LAYOUT_CENTER,"image");
        append(logoItem);
        // Each newline string appended between items pushes the next item onto its own row.
        append("\n");
        webItem=new StringItem("Web: ","http://www.translator-app.example/");
        append(webItem);
        append("\n");
        mobileItem=new StringItem("Mobile: ","http://translator-app.example/apps");
        append(mobileItem);
        append("\n");
        supportItem=new StringItem("Support: ","support@translator-app.example");
        append(supportItem);
        append("\n");
        twitterItem=new StringItem("Follow us on Twitter: ","http://m.twitter.com/TranslatorApp");
        append(twitterItem);
        append("\n");
        append("+910000000000");

        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == backCommand) {
            // The cast requires the previous screen to be a MainForm; any other displayable throws
            // ClassCastException here. The status line is cleared before switching so old status
            // text is not shown on return.
            MainForm mainForm = (MainForm) this.previous;
            mainForm.setStatus("");
            mainForm.midlet.switchDisplayable(this.previous);
        }
    }
}
