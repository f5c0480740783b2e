/*
 * Stand-in for the SMS billing, which is not rebuilt: MicroEmulator's Connector opens a URL
 * "<scheme>://..." through the class org.microemu.cldc.<scheme>.Connection, so this class takes
 * the game's "sms://<number>" send. By default it answers unpaid: send() throws, and SmsSender
 * reports status 1. Only a test sets paid = true, and then the send is accepted (status 2).
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	/** Read on every send: false (the default) answers unpaid, true answers paid. */
	public static boolean paid = false;
	/** The number of the last send, paid or not. */
	public static String lastNumber;

	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		number = name.substring(name.indexOf("://") + 3);
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		lastNumber = number;
		if (!paid) {
			throw new IOException("unpaid");
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		public void setPayloadText(String data) {
		}
	}
}
