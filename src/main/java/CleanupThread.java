/**
 * Closes the shared HttpClient.connection when run, if one is set, and clears it.
 */
final class CleanupThread extends Thread {

	public final void run() {
		if (HttpClient.connection != null) {
			HttpClient.connection.close();
			HttpClient.connection = null;
		}
	}
}
