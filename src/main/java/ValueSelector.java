import javax.microedition.lcdui.Graphics;

/*
 * A level of the level-select grid: a framed square cell with the level's text, gridSize() cells
 * a row and cellCount() cells a page, the pages turned by GameMenu.pageIndex. The cells sit below
 * the title and leave the two rows of buttons at the bottom free. GameMenu lays the lock over
 * the cells of locked levels.
 */
public final class ValueSelector extends MenuItem
{
	private int index;
	private Rect bounds;

	public ValueSelector(int textId, int actionId, int index)
	{
		super(textId, actionId);

		this.index = index;

		int top = GameMenu.topMargin + (Text.lineHeight() << 1);
		int cell = Screen.width / (gridSize() + 1);

		if (cell > (Screen.height - 80 - top) / 3)
			cell = (Screen.height - 80 - top) / 3;

		int slot = index % cellCount();
		int left = ((Screen.width - cell * gridSize()) >> 1) + (slot % gridSize()) * cell;
		int size = ((cell - 4) / 7) * 7;

		top += (slot / gridSize()) * cell;
		bounds = new Rect(left + 2, top + 2, left + 2 + size, top + 2 + size);
	}

	/**
	 * Cells on one page.
	 */
	public static int cellCount()
	{
		return gridSize() * 3;
	}

	/**
	 * Cells in one row.
	 */
	public static int gridSize()
	{
		return 4;
	}

	public Rect getBounds()
	{
		return bounds;
	}

	/**
	 * Whether the cell is on the page shown.
	 */
	public boolean isOnScreen()
	{
		return index / cellCount() == GameMenu.pageIndex;
	}

	public boolean hitTest(int margin, int x, int y)
	{
		return isOnScreen() && bounds.containsXY(x, y);
	}

	public void paint(Graphics g)
	{
		// the frame from the button tiles; a selected cell adds the light tiles, 9 ids further
		int rows = bounds.height / 7 - 1;
		int cols = bounds.width / 7 - 1;

		for (int i = 0, y = bounds.top; i <= rows; i++, y += Draw.getHeight(92))
		{
			for (int j = 0, x = bounds.left; j <= cols; j++, x += Draw.getWidth(92))
			{
				int tile = 96;

				if (i == 0)
					tile = (j == 0) ? 92 : ((j == cols) ? 93 : 90);
				else if (i == rows)
					tile = (j == 0) ? 94 : ((j == cols) ? 95 : 91);
				else if (j == 0)
					tile = 88;
				else if (j == cols)
					tile = 89;

				Draw.drawSprite(g, tile, 0, x, y);

				if (selected && (tile != 96))
					Draw.drawSprite(g, tile + 9, 0, x, y);
			}
		}

		Text.drawText(g, imageId, bounds.left + (bounds.width >> 1), bounds.top + ((bounds.height - Text.lineHeight()) >> 1), frame, 2);
	}
}
