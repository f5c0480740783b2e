import javax.microedition.lcdui.Graphics;

public final class MessagePanel
{
	private Rect	owner;
	private String[]titleLines, bodyLines;

	public MessagePanel(Rect owner, String title, String body)
	{
		this.owner	=	owner;
		titleLines	=	wrapText(title);
		bodyLines	=	wrapText(body);
	}

	final public void paint(Graphics g)
	{
		final int lineSpace		=	Text.lineHeight();
		final int xLeft			=	owner.left;
		final int yTop			=	owner.top;
		int xCur, yCur, xFin, yFin;
		xFin	=	(owner.width / 7) - 1;
		yFin	=	(owner.height / 7) - 1;
		xCur	=	xLeft;
		yCur	=	yTop;

		// Frame tiles: corners, edges and the filled middle
		for(int y = 0; y <= yFin; y++)
		{
			xCur	=	xLeft;

			for(int x = 0; x <= xFin; x++)
			{
				if(y == 0 && x == 0)
					Draw.drawSprite(g, 92, 0, xCur, yCur);
				else if(y == 0 && x == xFin)
					Draw.drawSprite(g, 93, 0, xCur, yCur);
				else if(y == yFin && x == 0)
					Draw.drawSprite(g, 94, 0, xCur, yCur);
				else if(y == yFin && x == xFin)
					Draw.drawSprite(g, 95, 0, xCur, yCur);
				else if(y == 0)
					Draw.drawSprite(g, 90, 0, xCur, yCur);
				else if(y == yFin)
					Draw.drawSprite(g, 91, 0, xCur, yCur);
				else if(x == 0)
					Draw.drawSprite(g, 88, 0, xCur, yCur);
				else if(x == xFin)
					Draw.drawSprite(g, 89, 0, xCur, yCur);
				else
					Draw.drawSprite(g, 96, 0, xCur, yCur);

				xCur	+=	Draw.getWidth(92);
			}

			yCur	+=	Draw.getHeight(92);
		}

		int xOffs = owner.left + 10;
		int yOffs = owner.top + 10;

		for(int i = 0; i < titleLines.length; i++)
		{
			if(titleLines[i] != null && !titleLines[i].equalsIgnoreCase(""))
				Text.drawString(g, titleLines[i], xOffs, yOffs, 0, 0);
			yOffs += lineSpace;
		}

		for(int i = 0; i < bodyLines.length; i++)
		{
			if(bodyLines[i] != null && !bodyLines[i].equalsIgnoreCase(""))
				Text.drawString(g, bodyLines[i], xOffs, yOffs, 2, 0);
			yOffs += lineSpace;
		}
	}

	private String[]  wrapText(final String s)
	{
		final int	maxWidth	=	((owner.width - 20) != 0 ? (owner.width - 20) : (Screen.width - 20));
		char		c;
		String[]	ret			=	new String[50];
		int			breakAt		=	0;
		int			pos			=	0;
		int			idx0, idx1;
		int			len;
		int			lines		=	0;
		len		=	s.length();

		for(int i = 0; i < len; i++)
		{
			c			=	s.charAt(i);

			if(c == Text.separators[1] || i == 0 || c == Text.separators[0])
			{
				idx0	=	s.indexOf(Text.breakMarkers[5], breakAt + 1);
				idx1	=	s.indexOf(Text.breakMarkers[4], breakAt + 1);
				breakAt	=	-1;

				if(idx0 >= 0)
					breakAt	=	idx0;

				if(idx1 >= 0 && (idx0 < 0 || idx1 < idx0))
					breakAt	=	idx1;

				if(breakAt < 0)
				{
					if(measureWidth(s, pos, s.length()) > maxWidth || c == Text.separators[0])
					{
						if(lines >= 50)
							break;

						ret[lines]	=	s.substring(pos, i);
						lines++;
						pos			=	i + 1;
					}

					if(lines < 50)
						ret[lines]	=	s.substring(pos, len);
					break;
				}

				if(measureWidth(s, pos, breakAt) > maxWidth || c == Text.separators[0])
				{
					if(lines >= 50)
						break;

					ret[lines]	=	s.substring(pos, i);
					lines++;
					pos			=	i + 1;
				}
			}
		}

		String[]	retLines	=	new String[lines < 50 ? lines + 1 : 50];

		for(int i = 0; i < retLines.length; i++)
			retLines[i]	=	ret[i];

		return retLines;
	}

	private final static int measureWidth(String s, int start, int end)
	{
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
