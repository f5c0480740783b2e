/*
 * Draws a framed panel of tiled border sprites with wrapped title and body text inside. The
 * constructor and the two setters wrap the text once with wrapText, using the panel width. paint
 * then tiles the frame and draws each stored line at a fixed line height, title lines first.
 */
import javax.microedition.lcdui.Graphics;

public final class MessagePanel
{
	/**
	 * Panel area in screen pixels; its width sets both the tile count and the wrap width.
	 */
	private Rect	bounds;
	private String[]titleLines, bodyLines;

	public MessagePanel(Rect bounds, String title, String body)
	{
		this.bounds	=	bounds;
		titleLines	=	wrapText(title);
		bodyLines	=	wrapText(body);
	}

	final public void paint(Graphics g)
	{
		final int lineSpace		=	Text.lineHeight();
		final int xLeft			=	bounds.left;
		final int yTop			=	bounds.top;
		int xCur, yCur, lastColumn, lastRow;
		// Tile counts assume 7-pixel cells, so width 100 gives columns 0 to 13, while each step
		// advances by the size of IMG_BTN_UL.
		lastColumn	=	(bounds.width / 7) - 1;
		lastRow	=	(bounds.height / 7) - 1;
		xCur	=	xLeft;
		yCur	=	yTop;

		// Frame tiles: corners, edges and the filled middle
		for(int y = 0; y <= lastRow; y++)
		{
			xCur	=	xLeft;

			for(int x = 0; x <= lastColumn; x++)
			{
				if(y == 0 && x == 0)
					Draw.drawSprite(g, Draw.IMG_BTN_UL, 0, xCur, yCur);
				else if(y == 0 && x == lastColumn)
					Draw.drawSprite(g, Draw.IMG_BTN_UR, 0, xCur, yCur);
				else if(y == lastRow && x == 0)
					Draw.drawSprite(g, Draw.IMG_BTN_DL, 0, xCur, yCur);
				else if(y == lastRow && x == lastColumn)
					Draw.drawSprite(g, Draw.IMG_BTN_DR, 0, xCur, yCur);
				else if(y == 0)
					Draw.drawSprite(g, Draw.IMG_BTN_U, 0, xCur, yCur);
				else if(y == lastRow)
					Draw.drawSprite(g, Draw.IMG_BTN_D, 0, xCur, yCur);
				else if(x == 0)
					Draw.drawSprite(g, Draw.IMG_BTN_L, 0, xCur, yCur);
				else if(x == lastColumn)
					Draw.drawSprite(g, Draw.IMG_BTN_R, 0, xCur, yCur);
				else
					Draw.drawSprite(g, Draw.IMG_BTN_MID, 0, xCur, yCur);

				xCur	+=	Draw.getWidth(Draw.IMG_BTN_UL);
			}

			yCur	+=	Draw.getHeight(Draw.IMG_BTN_UL);
		}

		int textX = bounds.left + 10;
		int textY = bounds.top + 10;

		// Text starts 10 pixels in from the panel corner; null or empty lines still take up a line
		// of space.
		for(int i = 0; i < titleLines.length; i++)
		{
			if(titleLines[i] != null && !titleLines[i].equalsIgnoreCase(""))
				Text.drawString(g, titleLines[i], textX, textY, 0, 0);
			textY += lineSpace;
		}

		for(int i = 0; i < bodyLines.length; i++)
		{
			if(bodyLines[i] != null && !bodyLines[i].equalsIgnoreCase(""))
				Text.drawString(g, bodyLines[i], textX, textY, 2, 0);
			textY += lineSpace;
		}
	}

	private String[]  wrapText(final String s)
	{
		// The wrap width leaves 10 pixels on each side; a panel exactly 20 pixels wide falls back
		// to the screen width.
		final int	maxWidth	=	((bounds.width - 20) != 0 ? (bounds.width - 20) : (Screen.width - 20));
		char		c;
		String[]	buffer			=	new String[50];
		int			breakAt		=	0;
		int			lineStart			=	0;
		int			nextSpace, nextNewline;
		int			len;
		int			lineCount		=	0;
		len		=	s.length();

		for(int i = 0; i < len; i++)
		{
			c			=	s.charAt(i);

			// Break points are tested at index 0 and at each separator character; separators[0]
			// forces a break there.
			if(c == Text.separators[1] || i == 0 || c == Text.separators[0])
			{
				nextSpace	=	s.indexOf(Text.breakMarkers[5], breakAt + 1);
				nextNewline	=	s.indexOf(Text.breakMarkers[4], breakAt + 1);
				breakAt	=	-1;

				if(nextSpace >= 0)
					breakAt	=	nextSpace;

				// The nearer of the two markers after the last break point decides how far the
				// current line would reach.
				if(nextNewline >= 0 && (nextSpace < 0 || nextNewline < nextSpace))
					breakAt	=	nextNewline;

				// With no marker left, one more cut may be made here; the rest of the string
				// becomes the last line and scanning stops.
				if(breakAt < 0)
				{
					if(measureWidth(s, lineStart, s.length()) > maxWidth || c == Text.separators[0])
					{
						if(lineCount >= 50)
							break;

						buffer[lineCount]	=	s.substring(lineStart, i);
						lineCount++;
						lineStart			=	i + 1;
					}

					if(lineCount < 50)
						buffer[lineCount]	=	s.substring(lineStart, len);
					break;
				}

				// The line is cut before the character at i once the text up to the next marker
				// would be wider than maxWidth.
				if(measureWidth(s, lineStart, breakAt) > maxWidth || c == Text.separators[0])
				{
					if(lineCount >= 50)
						break;

					buffer[lineCount]	=	s.substring(lineStart, i);
					lineCount++;
					lineStart			=	i + 1;
				}
			}
		}

		// One slot past lineCount holds the tail; at most 50 lines are kept. An empty string gives
		// a single null entry, which paint skips.
		String[]	retLines	=	new String[lineCount < 50 ? lineCount + 1 : 50];

		for(int i = 0; i < retLines.length; i++)
			retLines[i]	=	buffer[i];

		return retLines;
	}

	private final static int measureWidth(String s, int start, int end)
	{
		// Pixel width of the characters from start up to end, excluding end.
		return Text.font.substringWidth(s, start, end - start);
	}

	final public void setTitle(final String title)
	{
		titleLines	=	wrapText(title);
	}

	final public void setBody(final String body)
	{
		bodyLines	=	wrapText(body);
	}
}
