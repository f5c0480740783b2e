/*
 * Keeps a ten-line message log and shows it as a scrolling screen. The log methods format each
 * line and push it in at the bottom while the oldest drops off the top. paint lays the lines out
 * and shifts them up once they pass the bottom margin. handleKey maps keys to HttpClient calls,
 * the input dialog or game-state changes, depending on the current game state.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Message log screen.
 */

public final class Ui 
{
	private static String[] messages = null;
    private static Ui instance = null;
	private static int scrollOffset;
	
	private Ui() {}
    
    public static final boolean tryCreate()
    {
        // Creation fails without an HttpClient connection, so addMessage retries it on every
        // message until one exists.
        if (HttpClient.connection == null)
        {
            return false;
        }
        
        try
        {
            instance = new Ui();
            return true;
        }
        catch (Throwable e)
        {
            instance = null;
            return false;
        }
    }
	
	public static final void clearMessages()
	{
		// Also resets scrolling, so a new log starts at the top.
		scrollOffset = 0;
		messages = null;
	}

	private static final String addMessage(String message, boolean sent, String name, boolean indented)
	{
	    if (instance == null)
	        tryCreate();
		
		if (messages == null)
	    {
			// The log is created on first use as ten empty strings, which paint skips.
			messages = new String[10];
			
			for(int i = 0; i < messages.length; i++)
				messages[i] = "";
		}
		
		// Shifts every line up one slot and drops index 0, so the newest message is always last.
		for(int i = 0; i < messages.length - 1; i++)
			messages[i] = messages[i + 1];
		
		if (sent)
		{
			// Sent message
			messages[messages.length - 1] = new StringBuffer().append("< ").append(message).toString();
		}
		else
		{
            if (indented)
			{
				// paint relies on this leading space to pick the indented style. A prefixed
				// message whose name is null starts with the text null.
				messages[messages.length - 1] = new StringBuffer().append(' ').append(message).toString();
			}
			else
			{
				messages[messages.length - 1] = new StringBuffer().append(name).append(": ").append(message).toString();
			}
		}

		return messages[messages.length - 1];	
	}

	// Logs a message the player sent.
	public static final String logSent(String message)
	{
		return addMessage(message, true, null, false);
	}

	public static final String logWithPrefix(String message, String name)
	{
		return addMessage(message, false, name, false);
	}

	public static final String logIndented(String message)
	{
		return addMessage(message, false, null, true);
	}

	public static final void handleKey(int keyCode)
	{
		switch (GameState.state)
		{
			case 59496:
			{
			    switch (keyCode)
				{
				    case 17:
				    {
                        // Surrender is sent only when no request is in progress.
                        if (!HttpClient.busy)
                        {
                            HttpClient.sendSurrender();
                        }
                        break;
                    }
                    
                    case 16:
                    {
                        InputDialog.show(98, "", 8, 120, 0);
                        break;
                    }
                        
					// Key 18 cancels the current request and returns at once.
					case 18:
				    {
				        HttpClient.requestCancel();
				        return;
				    }
				}
				break;
			}

			case 268494951:
			{
			    switch (keyCode)
				{
					case 17:
				    {
						return;
                    }
                        
                    case 16:
                    {
                        InputDialog.show(98, "", 8, 120, 0);
                        return;
                    }
                        
					case 18:
					{
						GameState.state = 511576065;
						return;
					}
				}
				break;
			}
			
			case 59497:
			{
			    switch (keyCode)
				{
				    case 18:
				    {
				        GameState.state = -134211507;
				        break;
				    }
				}
				break;
			}
		}
		
	}

	public static final void paint(Graphics g)
	{
		// Paint background black
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		
		// Paint background
		Draw.drawNoiseBackground(g);
		
		// Draw the messages
		if (messages != null) 
		{
			// y starts at the scroll offset, and each drawString returns where the next line goes,
			// placed 5 pixels lower.
			int y = scrollOffset;
			
			for (int i = 0; i < messages.length; i++) 
			{
				if (messages[i] != null && !messages[i].equals("")) 
				{
					if (messages[i].charAt(0) != ' ') 
					{
						// Prefixed message
						y = Text.drawString(g, messages[i], 5, y + 5, 2, 0);
						continue;
					} 
					else 
					{
						// Indented message
						y = Text.drawString(g, messages[i], 5, y + 5, 1, 0);
                        continue;
					}
				}
			}
			
			// Scroll up when the text runs past the bottom
			if (y > Screen.height - 20 ) 
			{
				// Scrolls up by the overflow: text ending at 330 on a 320-high screen changes the
				// offset by 300 - 330 = -30. The offset only moves back to 0 through
				// clearMessages.
				scrollOffset += (Screen.height - 20 - y);
			}
		}
		
		// The left softkey text 91 is drawn only outside state 59497 and while no request is busy.
		if (GameState.state != 59497 && !HttpClient.busy)
			Draw.drawLeftSoftkey(g, 91);
            
        Draw.drawRightSoftkey(g, 34);
	}
}
