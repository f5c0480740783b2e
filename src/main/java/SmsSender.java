import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message to a phone number on a thread started by the constructor, and reports the
 * outcome in status: 0 while pending, 1 on failure, 2 on success. LicenseManager.premium stays
 * true from construction until the send ends either way.
 */
public final class SmsSender implements Runnable {
	private String number;
	private String text;
	public byte status = 0; // 0 = ожидание, 1 = ошибка, 2 = успех!

	public SmsSender(String phone, String text) {
		LicenseManager.premium = true;
		this.number = phone;
		this.text = text;
		new Thread(this).start();
	}

	public final void run() {
		MessageConnection smsconn = null;
		try {
			smsconn = (MessageConnection) Connector.open("sms://" + number);
			TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
			txtmessage.setPayloadText(text);
			smsconn.send(txtmessage);
			smsconn.close();			
		} catch (Exception e) {
			// Any exception, including one from opening, lands here; the close in this handler is
			// guarded because smsconn may still be null.
			status = 1;
			LicenseManager.premium = false;
			try {
				smsconn.close();
			} catch (Exception ex) {
			}
			return;
		}
		status = 2;
		LicenseManager.premium = false;
	}
}
