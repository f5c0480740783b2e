/**
 * Reads MIDlet-Version and MIDlet-Name, then creates a GameState on the shared canvas and makes it
 * the canvas's screen.
 */
final class StartupThread extends Thread
{
	private final Midlet midlet;

	StartupThread(Midlet mid)
	{
		midlet = mid;
	}

	public final void run()
	{
		GameMidlet.Version = midlet.getAppProperty("MIDlet-Version");
		GameMidlet.Midlet_name =  midlet.getAppProperty("MIDlet-Name");
		Midlet.game = new GameState(GameMidlet.canvas);
		GameMidlet.canvas.setScreen(Midlet.game);
	}
}
