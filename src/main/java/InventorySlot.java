/*
 * Draws one upgrade menu entry: a 6 by 6 tiled frame, the icon on it, a lit border when selected,
 * a row of stars for the unit under the cursor, and the label to the right. paint works out one
 * origin from the inherited position and the menu grid width, and places every element relative to
 * it. drawStars is called only from paint, which first decides whether the unit's owner can afford
 * the price the entry checks.
 */
import javax.microedition.lcdui.Graphics;

public final class InventorySlot extends MenuItem
{
	private int iconId;

	/**
	 * iconType is both the sprite drawn as the icon and the key that paint and drawStars switch
	 * on.
	 */
	public InventorySlot(int textId, int actionId, int iconType)
	{
		super(textId, actionId);

		iconId = iconType;
	}

	public final void paint(Graphics g)
	{
		int iconWidth = Draw.getWidth(Draw.IMG_BTN_UPGRADE_DAMAGE);
		int starHeight = Draw.getHeight(Draw.IMG_STAR_CONTOUR);

		// The origin is 10 pixels right of the left edge of a grid cell centred on posX, and one
		// text line below posY.
		int px = posX - GameMenu.gridWidth / 2 + 10;
		int py = posY + Text.lineHeight();

		// 6x6 tile frame behind the icon
		int rowY = py - 2;
		for (int row = 0; row < 6; ++row)
		{
			int colX = px - 2;
			for (int col = 0; col < 6; ++col)
			{
				if (row == 0 && col == 0)
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_UL, 0, colX, rowY);
				}
				else if (row == 0 && col == 5)
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_UR, 0, colX, rowY);
				}
				else if (row == 5 && col == 0)
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_DL, 0, colX, rowY);
				}
				else if (row == 5 && col == 5)
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_DR, 0, colX, rowY);
				}
				else if (row == 0)
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_U, 0, colX, rowY);
				}
				else if (row == 5)
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_D, 0, colX, rowY);
				}
				else if (col == 0)
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_L, 0, colX, rowY);
				}
				else if (col == 5)
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_R, 0, colX, rowY);
				}
				else
				{
					Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_MID, 0, colX, rowY);
				}
				// Every tile steps by the size of IMG_UPGRADE_BTN_D, so the frame spans six such
				// widths and heights, starting 2 pixels above and left of the icon.
				colX += Draw.getWidth(Draw.IMG_UPGRADE_BTN_D);
			}
			rowY += Draw.getHeight(Draw.IMG_UPGRADE_BTN_D);
		}

		Draw.drawSprite(g, iconId, 0, px, py);

		if (selected)
		{
			// selection border, edges and corners only
			int selRowY = py - 2;
			for (int row = 0; row < 6; ++row)
			{
				int selColX = px - 2;
				for (int col = 0; col < 6; ++col)
				{
					if (row == 0 && col == 0)
					{
						Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_UL_LIGHT, 0, selColX, selRowY);
					}
					else if (row == 0 && col == 5)
					{
						Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_UR_LIGHT, 0, selColX, selRowY);
					}
					else if (row == 5 && col == 0)
					{
						Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_DL_LIGHT, 0, selColX, selRowY);
					}
					else if (row == 5 && col == 5)
					{
						Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_DR_LIGHT, 0, selColX, selRowY);
					}
					else if (row == 0)
					{
						Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_U_LIGHT, 0, selColX, selRowY);
					}
					else if (row == 5)
					{
						Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_D_LIGHT, 0, selColX, selRowY);
					}
					else if (col == 0)
					{
						Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_L_LIGHT, 0, selColX, selRowY);
					}
					else if (col == 5)
					{
						Draw.drawSprite(g, Draw.IMG_UPGRADE_BTN_R_LIGHT, 0, selColX, selRowY);
					}
					selColX += Draw.getWidth(Draw.IMG_UPGRADE_BTN_D);
				}
				selRowY += Draw.getHeight(Draw.IMG_UPGRADE_BTN_D);
			}
		}

		// The unit described is the one that Cursor.targetIndex picks from GameMap.units.
		Unit targeted = GameMap.units[Cursor.targetIndex];
		// affordable stays 1 unless the price checked in the matching case exceeds the owner's
		// resources; a price of 50 against 40 resources gives 0.
		int affordable = 1;
		switch (iconId)
		{
		case 59:
			if (targeted.attackPrice > targeted.owner.getResources())
			{
				affordable = 0;
			}
			// Stars are skipped for unit type 13 here and for type 14 in the other two cases, but
			// the label is still drawn.
			if (targeted.type != 13)
			{
				drawStars(g, 4, px + iconWidth + 5, py, targeted.attackLevel, affordable, targeted);
			}
			break;
		case 60:
			if (targeted.ratePrice > targeted.owner.getResources())
			{
				affordable = 0;
			}
			if (targeted.type != 14)
			{
				drawStars(g, 2, px + iconWidth + 5, py, targeted.rateLevel, affordable, targeted);
			}
			break;
		case 61:
			if (targeted.rangePrice > targeted.owner.getResources())
			{
				affordable = 0;
			}

			if (targeted.type != 14)
			{
				drawStars(g, 2, px + iconWidth + 5, py, targeted.rangeLevel, affordable, targeted);
			}
			break;
		default:
			break;
		}

		if (text == null)
		{
			// With no string set, the label is looked up by textId; it starts 5 pixels right of
			// the icon and 5 below the star row.
			Text.drawText(g, textId, px + iconWidth + 5, py + starHeight + 5, style, 0);
		}
		else
		{
			Text.drawString(g, text, px + iconWidth + 5, py + starHeight + 5, style, 0);
		}
	}

	/**
	 * Draws starCount outlines from x, one star width apart, fills the first level of them, then
	 * draws one extra slot at x plus four widths whose look depends on GameState.values[22], the
	 * price and the level.
	 */
	private void drawStars(Graphics g, int starCount, int x, int y, int level, int affordable, Unit unit)
	{
		int outlineId = 1;
		int width = Draw.getWidth(Draw.IMG_STAR_CONTOUR);
		// The outline sprite is 138 when unaffordable, 79 when affordable, and 1 for any other
		// value.
		switch (affordable)
		{
		case 0:
			outlineId = 138;
			break;
		case 1:
			outlineId = 79;
			break;
		default:
			break;
		}


		for (int i = 0; i < starCount; ++i)
		{
			Draw.drawSprite(g, outlineId, 0, x + i * width, y);
			// For starCount 4 and level 2, slots 0 to 3 get outlines and slots 0 and 1 also get a
			// contour and fill.
			if (i < level)
			{
				Draw.drawSprite(g, Draw.IMG_STAR_CONTOUR, 0, x + i * width, y);
				Draw.drawSprite(g, Draw.IMG_STAR_FILL, 0, x + i *width, y);
			}
		}
		// With starCount 2 the extra slot leaves slots 2 and 3 empty. Its contour is the plain one
		// only when values[22] is above 0, 1 or 2 for the three cases, the price is affordable and
		// level equals the star count; otherwise it is red.
		switch(iconId)
		{
		case 59:
			if (GameState.values[22] > 0 && unit.attackPrice <= unit.owner.getResources() && level ==4)
			{
				Draw.drawSprite(g, Draw.IMG_STAR_CONTOUR, 0, x+4*width, y);
			}
			else
				Draw.drawSprite(g, Draw.IMG_STAR_RED_CONTOUR, 0, x+4*width, y);	
			break;
		case 60:
			if (GameState.values[22] > 1 && unit.ratePrice <= unit.owner.getResources() && level ==2)
				Draw.drawSprite(g, Draw.IMG_STAR_CONTOUR, 0, x+4*width, y);
			else
				Draw.drawSprite(g, Draw.IMG_STAR_RED_CONTOUR, 0, x+4*width, y);
			break;
		case 61:
			if (GameState.values[22] > 2 && unit.rangePrice <= unit.owner.getResources() && level ==2)
				Draw.drawSprite(g,  Draw.IMG_STAR_CONTOUR, 0, x+4*width, y);
			else
				Draw.drawSprite(g,  Draw.IMG_STAR_RED_CONTOUR, 0, x+4*width, y);						
			break;
		default:
			break;
		}
		
		// The extra slot is filled only when level exceeds the star count: plain if values[22]
		// passes the same threshold, red otherwise.
		switch(iconId)
		{
		case 59:
			if(level > 4)
			{
				if (GameState.values[22] > 0)
				{
					Draw.drawSprite(g, Draw.IMG_STAR_FILL, 0, x+4*width, y);
				}
				else
				{
					Draw.drawSprite(g, Draw.IMG_STAR_RED_FILL, 0, x+4*width, y);
				}
			}
			break;
		case 60:
			if(level > 2)
			{
				if (GameState.values[22] > 1)
				{	
					Draw.drawSprite(g, Draw.IMG_STAR_FILL, 0, x+4*width, y);
				}
				else
				{
					Draw.drawSprite(g, Draw.IMG_STAR_RED_FILL, 0, x+4*width, y);
				}
			}
			break;
		case 61:
			if (level > 2)
			{
				if (GameState.values[22] > 2)
				{
					Draw.drawSprite(g, Draw.IMG_STAR_FILL, 0, x+4*width, y);
				}
				else
				{
					Draw.drawSprite(g, Draw.IMG_STAR_RED_FILL, 0, x+4*width, y);
				}
			}
			break;
		default:
			break;
		}
	}
}
