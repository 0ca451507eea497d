/*
 * Registers itself for the sms: scheme. Each opened connection makes text messages addressed by
 * default to the opened address.
 */
package standin;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Stand-in for the phone's SMS network, which MicroEmulator lacks. Given to the emulator as
 * "--impl standin.SmsNetwork", it serves the sms: scheme; a sent text message is written as one
 * line, address and text, to standard output. Only what SmsForm calls does work.
 */
public final class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(final String address, int mode, boolean timeouts) throws IOException {
        return new MessageConnection() {
            public Message newMessage(String type) {
                return newMessage(type, address);
            }

            public Message newMessage(String type, String to) {
                // Refuses binary and multipart types, whereas the messaging API creates a message
                // for any of its defined types.
                if (!TEXT_MESSAGE.equals(type)) {
                    throw new IllegalArgumentException("only text messages: " + type);
                }
                return new Text(to);
            }

            public void send(Message message) throws IOException {
                System.out.println(message.getAddress() + " " + ((TextMessage) message).getPayloadText());
            }

            public int numberOfSegments(Message message) {
                throw new UnsupportedOperationException();
            }

            public Message receive() throws IOException {
                throw new IOException("receiving is not served");
            }

            public void setMessageListener(MessageListener listener) throws IOException {
                throw new IOException("receiving is not served");
            }

            public void close() {
            }
        };
    }

    private static final class Text implements TextMessage {

        private String address;

        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public Date getTimestamp() {
            return null;
        }
    }
}
