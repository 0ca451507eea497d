/*
 * Screen that sends a fixed download message by SMS to a number the user types. Send starts a
 * background thread that opens a message connection, sends the text and shows a success or failure
 * alert. Back returns to the screen this form came from. That screen must be the main form,
 * because both paths cast it to MainForm.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsForm extends Form implements CommandListener {

    private Alert resultAlert;

    private Command sendCommand, backCommand;

    private Displayable previous;

    private TextField numberField;

    public SmsForm(final Displayable displayable) {
        super("Sms A Friend");

        this.sendCommand = new Command("Send", Command.OK, 1);
        this.backCommand = new Command("Back", Command.BACK, 1);

        // Accepts at most ten digits. The '+91' prefix is added in sendSms, which is why the
        // prompt asks users to leave it out.
        numberField = new TextField("Enter your Friend number", "", 10, TextField.NUMERIC);

        previous = displayable;
        append("Please dont add prefix as 0 or +91");
        append(numberField);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    private void sendSms() {
        // An empty or whitespace-only number returns without sending and without any message.
        if ((numberField.getString().trim() == null)
                || (numberField.getString().trim().equals(""))) {
            return;
        }
        // Opening the connection and sending can block, so the work runs on its own thread instead
        // of in the command callback, which keeps the UI responsive.
        Thread sendMessageThread = new Thread() {

            public final void run() {
                MessageConnection messageConnection = null;
                try {
                    // The trimmed input goes between the fixed prefix and port 6543, so input
                    // 12345 targets +9112345 on port 6543.
                    String destinationAddress = "sms://+91"
                            + SmsForm.this.numberField.getString().trim() + ":6543";
                    messageConnection = (MessageConnection) Connector.open(destinationAddress);
                    TextMessage textMessage = (TextMessage) messageConnection.newMessage("text");

                    textMessage.setPayloadText("Download free Mobile Eng-Hindi Translator http://translator-app.example/apps/mtranslatejad.php");
                    messageConnection.send(textMessage);
                    SmsForm.this.resultAlert = new Alert("Sms Success!", "you sent download link to your friend sucessfully!", null, AlertType.INFO);
                    // The alert disappears after 2500 ms, and the display then returns to the
                    // screen that was current when it was shown, normally this form.
                    SmsForm.this.resultAlert.setTimeout(2500);
                    MainForm mainForm = (MainForm) SmsForm.this.previous;
                    mainForm.midlet.switchDisplayable(SmsForm.this.resultAlert);
                } catch (IllegalArgumentException e) {
                    SmsForm.this.resultAlert = new Alert("Sms Faliure!", e.toString(), null, AlertType.INFO);
                    SmsForm.this.resultAlert.setTimeout(2500);
                    MainForm mainForm = (MainForm) SmsForm.this.previous;
                    mainForm.midlet.switchDisplayable(SmsForm.this.resultAlert);
                } catch (Exception e) {
                    SmsForm.this.resultAlert = new Alert("Sms Faliure!", e.toString(), null, AlertType.INFO);
                    SmsForm.this.resultAlert.setTimeout(2500);
                    MainForm mainForm = (MainForm) SmsForm.this.previous;

                    mainForm.midlet.switchDisplayable(SmsForm.this.resultAlert);
                } finally {
                    // The connection is closed whether or not sending succeeded; a failure to
                    // close is ignored.
                    try {
                        if (messageConnection != null) {
                            messageConnection.close();
                        }
                    } catch (Exception e) {}
                }
            }
        };
        sendMessageThread.start();
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == sendCommand) {
            sendSms();
        } else if (command == backCommand) {
            MainForm mainForm = (MainForm) previous;
            mainForm.midlet.switchDisplayable(previous);
        }
    }
}
