import javax.microedition.lcdui.Graphics;

/*
 * One of the six talent slots of MenuScreen: the talent's icon in a frame (icons 82 to 87, which
 * Button2 lays out as a column, or as a row in the landscape layout) and beside it, or below it
 * in a row, a label with the talent's level (0 to 3, kept in values[21..26]). The name and the
 * description feed MenuScreen's message panel while the slot is selected.
 */
public final class SlotItem
{
	private String name;
	private String description;
	private String labelPrefix;
	private byte level;
	private Button2 icon;
	private Button2 levelLabel;

	public SlotItem(byte index, String name, String description, String labelPrefix, byte value, int iconId)
	{
		this.name = name;
		this.description = description;
		this.labelPrefix = labelPrefix;
		this.level = value;

		icon = new Button2(iconId, -1);

		Rect r = icon.getBounds();

		if (Screen.sizeClass == 2)
			levelLabel = new Button2(labelPrefix + value, new Rect(r.left, r.bottom, r.right, r.bottom + 28), -1);
		else
			levelLabel = new Button2(labelPrefix + value, new Rect(r.right, r.top, r.right + r.height, r.bottom), -1);
	}

	public void paint(Graphics g)
	{
		icon.paint(g);
		levelLabel.paint(g);
	}

	public boolean contains(int x, int y)
	{
		return icon.contains(x, y) || levelLabel.contains(x, y);
	}

	public boolean isSelected()
	{
		return icon.isSelected();
	}

	public void setSelected(boolean selected)
	{
		icon.setSelected(selected);
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public byte getLevel()
	{
		return level;
	}

	public void setLevel(byte value)
	{
		this.level = value;
		levelLabel.setText(labelPrefix + value);
	}

	public Button2 getIcon()
	{
		return icon;
	}

	public Button2 getLevelLabel()
	{
		return levelLabel;
	}
}
