/*
 * Stand-in for the JSR-120 (Wireless Messaging API) MessageConnection interface, which no package
 * registry serves: only what SmsSender uses. The phone's own messaging API replaces it.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
