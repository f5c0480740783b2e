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
	private String valueText;
	private byte value;
	private Button2 frame;
	private Button2 valueLabel;

	public SlotItem(byte index, String name, String description, String valueText, byte value, int iconId)
	{
		this.name = name;
		this.description = description;
		this.valueText = valueText;
		this.value = value;

		frame = new Button2(iconId, -1);

		Rect r = frame.getBounds();

		if (Screen.sizeClass == 2)
			valueLabel = new Button2(valueText + value, new Rect(r.left, r.bottom, r.right, r.bottom + 28), -1);
		else
			valueLabel = new Button2(valueText + value, new Rect(r.right, r.top, r.right + r.height, r.bottom), -1);
	}

	public void paint(Graphics g)
	{
		frame.paint(g);
		valueLabel.paint(g);
	}

	public boolean contains(int x, int y)
	{
		return frame.contains(x, y) || valueLabel.contains(x, y);
	}

	public boolean isSelected()
	{
		return frame.isSelected();
	}

	public void setSelected(boolean selected)
	{
		frame.setSelected(selected);
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public byte getValue()
	{
		return value;
	}

	public void setValue(byte value)
	{
		this.value = value;
		valueLabel.setText(valueText + value);
	}

	public Button2 getFrame()
	{
		return frame;
	}

	public Button2 getValueLabel()
	{
		return valueLabel;
	}
}
