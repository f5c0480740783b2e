/**
 * Runs LicenseManager.saveCountry on a separate thread when started.
 */
final class UpdateThread extends Thread {

	public final void run() {
		LicenseManager.saveCountry();
	}
}
