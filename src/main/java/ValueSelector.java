import javax.microedition.lcdui.Graphics;

/*
 * A level of the level-select grid: a framed square cell with the level's text, columnCount() cells
 * a row and cellsPerPage() cells a page, the pages turned by GameMenu.pageIndex. The cells sit below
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
		int cellSize = Screen.width / (columnCount() + 1);

		if (cellSize > (Screen.height - 80 - top) / 3)
			cellSize = (Screen.height - 80 - top) / 3;

		int slot = index % cellsPerPage();
		int left = ((Screen.width - cellSize * columnCount()) >> 1) + (slot % columnCount()) * cellSize;
		int size = ((cellSize - 4) / 7) * 7;

		top += (slot / columnCount()) * cellSize;
		bounds = new Rect(left + 2, top + 2, left + 2 + size, top + 2 + size);
	}

	/**
	 * Cells on one page.
	 */
	public static int cellsPerPage()
	{
		return columnCount() * 3;
	}

	/**
	 * Cells in one row.
	 */
	public static int columnCount()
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
		return index / cellsPerPage() == GameMenu.pageIndex;
	}

	public boolean hitTest(int margin, int x, int y)
	{
		return isOnScreen() && bounds.containsXY(x, y);
	}

	public void paint(Graphics g)
	{
		// the frame from the button tiles; a selected cell adds the light tiles, 9 ids further
		int lastRow = bounds.height / 7 - 1;
		int lastCol = bounds.width / 7 - 1;

		for (int i = 0, y = bounds.top; i <= lastRow; i++, y += Draw.getHeight(Draw.IMG_BTN_UL))
		{
			for (int j = 0, x = bounds.left; j <= lastCol; j++, x += Draw.getWidth(Draw.IMG_BTN_UL))
			{
				int tile = 96;

				if (i == 0)
					tile = (j == 0) ? 92 : ((j == lastCol) ? 93 : 90);
				else if (i == lastRow)
					tile = (j == 0) ? 94 : ((j == lastCol) ? 95 : 91);
				else if (j == 0)
					tile = 88;
				else if (j == lastCol)
					tile = 89;

				Draw.drawSprite(g, tile, 0, x, y);

				if (selected && (tile != 96))
					Draw.drawSprite(g, tile + 9, 0, x, y);
			}
		}

		Text.drawText(g, textId, bounds.left + (bounds.width >> 1), bounds.top + ((bounds.height - Text.lineHeight()) >> 1), style, 2);
	}
}
