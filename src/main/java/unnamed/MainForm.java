/*
 * Main screen where the user types a word or sentence. Submit starts a TranslateTask on the shared
 * WorkerPool; the task reports its stages back through showProgress and its result through
 * showImage, which renders the text as an image inside this form. Other commands open the About
 * and SMS screens, hand a web address to the platform, or exit. currentTask is the only task this
 * form tracks, so a new submission cancels the previous one.
 */
package unnamed;

import application.DictMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class MainForm extends Form implements CommandListener {

    /**
     * Input is limited to 60 characters of any kind.
     */
    private TextField wordField;

    private Command submitCommand, exitCommand, aboutCommand, twitterCommand, facebookCommand, updateCommand, sendCommand, appsCommand;

    public DictMIDlet midlet;

    public ImageItem imageItem;

    /**
     * Stays null until a translation has been rendered, so the image item starts out empty.
     */
    public Image image = null;

    public StringItem statusItem = new StringItem("Server Status:", "");

    private TranslateTask currentTask;

    public MainForm(final DictMIDlet midlet) {
        super("Mobile Hindi Dictionary/Translator");
        this.midlet = midlet;

        this.imageItem = new ImageItem("", this.image,
                ImageItem.LAYOUT_DEFAULT, "image");
        this.wordField = new TextField("Word/Sentence: ", "", 60,
                TextField.ANY);
        this.submitCommand = new Command("Submit", Command.OK, 1);
        this.exitCommand = new Command("Exit", Command.SCREEN, 1);

        this.updateCommand = new Command("Update", Command.SCREEN, 1);
        this.aboutCommand = new Command("About", Command.SCREEN, 1);
        this.facebookCommand = new Command("Follow us on FB", Command.SCREEN, 1);
        this.twitterCommand = new Command("Follow us on TT", Command.SCREEN, 1);

        this.sendCommand = new Command("Send Translator To Friend", Command.SCREEN, 1);
        this.appsCommand = new Command("Get Mobile Applications", Command.SCREEN, 1);

        append(wordField);
        append(statusItem);
        append(imageItem);
        addCommand(submitCommand);
        addCommand(exitCommand);
        addCommand(updateCommand);
        addCommand(aboutCommand);
        addCommand(appsCommand);
        addCommand(facebookCommand);
        addCommand(twitterCommand);
        addCommand(sendCommand);

        setCommandListener(this);
    }

    public final void commandAction(final Command command,
            final Displayable displayable) {
        if (command == submitCommand) {
            String text = this.wordField.getString();
            // Inputs of zero or one character are ignored: "a" does nothing, while "ab" is
            // translated.
            if (text.length() > 1) {
                translate(text.toLowerCase());
            }
        } else if (command == exitCommand) {
            midlet.exitMIDlet();
        } else if (command == aboutCommand) {
            AboutForm aboutForm = new AboutForm(this);
            midlet.switchDisplayable(aboutForm);
        } else if (command == twitterCommand) {
            try {
                // platformRequest returns true when the platform can only handle the request after
                // the MIDlet exits, so the app shuts itself down in that case; a false result
                // leaves this form showing. A missing handler is swallowed with no message to the
                // user.
                if (midlet
                        .platformRequest("http://m.twitter.com/TranslatorApp")) {
                    this.midlet.notifyDestroyed();
                    this.midlet.destroyApp(false);
                }
            } catch (ConnectionNotFoundException e) {
            }

        } else if (command == facebookCommand) {
            try {
                if (midlet
                        .platformRequest("http://m.facebook.com/pages/TranslatorApp/100000000000")) {
                    this.midlet.notifyDestroyed();
                    this.midlet.destroyApp(false);
                }
            } catch (ConnectionNotFoundException e) {
            }

        } else if (command == updateCommand) {
            try {
                if (midlet
                        .platformRequest("http://www.getjar.com/adp/Mobile-English-Hindi-Translator/")) {
                    this.midlet.notifyDestroyed();
                    this.midlet.destroyApp(false);
                }
            } catch (ConnectionNotFoundException e) {
            }
        } else if (command == appsCommand) {
            try {
                if (midlet
                        .platformRequest("http://translator-app.example/apps/product.php")) {
                    this.midlet.notifyDestroyed();
                    this.midlet.destroyApp(false);
                }
            } catch (ConnectionNotFoundException e) {
            }
        } else if (command == sendCommand) {
            SmsForm smsForm = new SmsForm(this);
            midlet.switchDisplayable(smsForm);
        }
    }

    private void translate(final String text) {
        // Blank or whitespace-only text does nothing.
        if ((text != null) && (text.trim().length() > 0)) {
            if (currentTask != null) {
                // Resubmitting the same trimmed text while that task is still running is ignored.
                // In every other case the old task is cancelled, which only stops it if it has not
                // started yet; a running task still finishes.
                if (currentTask.inProgress && currentTask.text.equals(text.trim())) {
                    return;
                }
                currentTask.cancel();
            }
            currentTask = new TranslateTask();
            currentTask.setQuery(text);
            // The form reference is set before the job is enqueued because the task calls back
            // into it for progress and for the result.
            currentTask.form = this;

            WorkerPool.pool.enqueue(new TranslateJob(this.currentTask));
        }
    }

    public final void showProgress(final int status) {
            // Codes 0 to 4 follow the task's stages from connecting to completion; any other value
            // leaves the status text unchanged.
            if (status == 0) {
                setStatus("Establishing the server connection\n");
            } else if (status == 1) {
                setStatus("Requesting to server\n");
            } else if (status == 2) {
                setStatus("Connected successfully\n");
            } else if (status == 3) {
                setStatus("Reading the response\n");
            } else if (status == 4) {
                setStatus("Process Completed\n");
            }
    }

    public final void showImage(final String text) {
    	// A null image from the renderer keeps the previous image on screen.
    	this.image = midlet.textRenderer.renderText(text, true, true, false);
        if(this.image!=null)
        {
        	imageItem.setImage(this.image);
        }
    }

    public final void setStatus(final String textStatus) {
        statusItem.setText(textStatus);
    }
}
