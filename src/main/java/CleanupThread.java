final class CleanupThread extends Thread {

	public final void run() {
		if (HttpClient.connection != null) {
			HttpClient.connection.process();
			HttpClient.connection = null;
		}
	}
}
