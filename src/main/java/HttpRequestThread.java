/*
 * Sends one HTTP request on a separate thread, with the body and flags read from static HttpClient
 * state. run encodes the URL, stores it in HttpClient and opens the connection. If HttpClient
 * holds a non-empty password, run sends it as a form-urlencoded POST body. With logging on, the
 * whole response goes to HttpClient.log; any exception instead closes whatever was opened and logs
 * null.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpRequestThread extends Thread {

    private final String url;

    HttpRequestThread(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        HttpConnection connection = null;
        ByteArrayOutputStream response = null;
        InputStream inputStream = null;
        try {
            // Only spaces are rewritten, so "a b" becomes "a%20b"; every other character is copied
            // unchanged.
            StringBuffer encoded = new StringBuffer();
            int i = 0;
            while (i < this.url.length()) {
                char c;
                if ((c = this.url.charAt(i)) != ' ') {
                    encoded.append(c);
                } else {
                    encoded.append("%20");
                }
                ++i;
            }
            // The encoded URL is written into shared HttpClient state and read back for the open
            // call, so each thread that runs overwrites it.
            HttpClient.setRequestUrl(encoded.toString());
            connection = (HttpConnection) Connector.open(HttpClient.getRequestUrl(), Connector.READ_WRITE, true);
            if (HttpClient.getPassword() != null && !HttpClient.getPassword().equals("")) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");
                DataOutputStream outputStream = connection.openDataOutputStream();
                // While HttpClient.isFinished() is false, each char is cut to its low byte.
                // Otherwise writeChars sends two bytes per char, high byte first, so "ab" becomes
                // four bytes.
                if (!HttpClient.isFinished()) {
                    i = 0;
                    while (i < HttpClient.getPassword().length()) {
                        outputStream.writeByte((byte) HttpClient.getPassword().charAt(i));
                        ++i;
                    }
                } else {
                    outputStream.writeChars(HttpClient.getPassword());
                }
                outputStream.close();
            }
            // With logging off, the response is never read and the connection closes right after
            // the request.
            if (!HttpClient.isLogEnabled()) {
                connection.close();
                return;
            }
            inputStream = connection.openInputStream();
            response = new ByteArrayOutputStream();
            if (connection == null || inputStream == null) {
                throw new Exception("Error 1");
            }
            int read;
            while ((read = inputStream.read()) != -1) {
                response.write(read);
            }
            // toString decodes the collected bytes with the platform default charset.
            HttpClient.log(response.toString());
            response.close();
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.close();
            }
            return;
        } catch (Exception exception) {
            try {
                if (response != null) {
                    response.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception exception2) {
                // empty catch block
            }
            // HttpClient.log therefore receives either the response text or null.
            HttpClient.log(null);
            return;
        }
    }
}
