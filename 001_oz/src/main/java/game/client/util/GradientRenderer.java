/*
 * Fills a rectangle with a two-colour gradient by stroking many one-unit lines, each a step
 * further from startColor to endColor. drawGradient makes a one-off instance and calls render,
 * which picks a line layout by type: rows or columns (1, 2), diagonals sweeping corner to corner
 * (3, 4), diagonal pairs closing in from two opposite corners (7, 8), or row or column pairs
 * closing in from opposite edges (5, 6). Each line runs loadNextTile, moveToInt/lineToInt, then
 * finishTile, while the 16.16 channel fields advance by a fixed delta.
 */
package game.client.util;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.canvas.BaseCanvas;

public class GradientRenderer
{
	/**
	 * The instance lives only for this call, so no field state carries over between gradients.
	 */
	public static void drawGradient(BaseCanvas surface, int minX, int minY, int maxX, int maxY,
			int type, int startColor, int endColor)
	{
		GradientRenderer gradient = new GradientRenderer();
		gradient.surface = surface;
		gradient.render(minX, minY, maxX, maxY, type, startColor, endColor);
	}

	/**
	 * The brush and pen values returned when clearing them are restored at the end; an unlisted
	 * type, or a size giving stepCount below 1, draws nothing but still reaches that restore,
	 * since those breaks leave the whole switch.
	 */
	public void render(int minX, int minY, int maxX, int maxY, int type, int startColor, int endColor)
	{
		// color channels are kept as 16.16 fixed point values
		startR = OZ.red(startColor) << 16;
		startG = OZ.green(startColor) << 16;
		startB = OZ.blue(startColor) << 16;
		endR = OZ.red(endColor) << 16;
		endG = OZ.green(endColor) << 16;
		endB = OZ.blue(endColor) << 16;

		savedClip = surface.setBrush((Brush) null);
		savedTile = surface.setPen((StrokedColor) null);

		switch (type)
		{
			case 1:
			case 2:
			{
				// Type 1 strokes one row per unit of height, type 2 one column per unit of width;
				// i stops at stepCount - 1, so the row at maxY or column at maxX is never drawn.
				stepCount = type == 1 ? maxY - minY : maxX - minX;
				if (stepCount < 1)
					break;

				// E.g. red 0 to 255 over 100 rows: (255 << 16) / 100 = 167116, so row 99 gets (99
				// * 167116) >>> 16 = 252. Division truncates toward zero, so the running value
				// never passes the end colour.
				deltaR = (endR - startR) / stepCount;
				deltaG = (endG - startG) / stepCount;
				deltaB = (endB - startB) / stepCount;

				curR = startR;
				curG = startG;
				curB = startB;

				for (int i = 0; i < stepCount; i++)
				{
					// A null stroke stops the gradient early; lines already drawn stay.
					if (!loadNextTile())
						break;

					if (type == 1)
					{
						surface.moveToInt(minX, minY + i);
						surface.lineToInt(maxX, minY + i);
					}
					else
					{
						surface.moveToInt(minX + i, minY);
						surface.lineToInt(minX + i, maxY);
					}

					finishTile();
					curR += deltaR;
					curG += deltaG;
					curB += deltaB;
				}
			}
				break;

			case 7:
			case 8:
			{
				// Both corners advance together, so half of width plus height reaches the middle;
				// the loops below run stepCount + 1 times in all.
				stepCount = (maxX + maxY - minX - minY) / 2;
				if (stepCount < 1)
					break;

				deltaR = (endR - startR) / stepCount;
				deltaG = (endG - startG) / stepCount;
				deltaB = (endB - startB) / stepCount;

				curR = startR;
				curG = startG;
				curB = startB;

				// Until the shorter side is used up the lines join two adjacent edges; after that
				// they span between the two long sides.
				diagonalLimit = Math.min(maxX - minX, maxY - minY);

				for (int i = 0; i < diagonalLimit; i++)
				{
					if (!loadNextTile())
						break;

					// Type 8 starts from the top-left and bottom-right corners, type 7 from the
					// top-right and bottom-left.
					if (type == 8)
					{
						surface.moveToInt(minX, minY + i);
						surface.lineToInt(minX + i, minY);
						surface.moveToInt(maxX - i, maxY);
						surface.lineToInt(maxX, maxY - i);
					}
					else
					{
						surface.moveToInt(maxX - i, minY);
						surface.lineToInt(maxX, minY + i);
						surface.moveToInt(minX, maxY - i);
						surface.lineToInt(minX + i, maxY);
					}

					finishTile();
					curR += deltaR;
					curG += deltaG;
					curB += deltaB;
				}

				if (maxX - minX > maxY - minY)
				{
					for (int i = diagonalLimit; i <= stepCount; i++)
					{
						if (!loadNextTile())
							break;

						if (type == 8)
						{
							surface.moveToInt(minX - maxY + minY + i, maxY);
							surface.lineToInt(minX + i, minY);
							surface.moveToInt(maxX - i, maxY);
							surface.lineToInt(maxX + maxY - minY - i, minY);
						}
						else
						{
							surface.moveToInt(maxX - i, minY);
							surface.lineToInt(maxX + maxY - minY - i, maxY);
							surface.moveToInt(minX - maxY + minY + i, minY);
							surface.lineToInt(minX + i, maxY);
						}

						finishTile();
						curR += deltaR;
						curG += deltaG;
						curB += deltaB;
					}
				}
				else
				{
					for (int i = diagonalLimit; i <= stepCount; i++)
					{
						if (!loadNextTile())
							break;

						if (type == 8)
						{
							surface.moveToInt(minX, minY + i);
							surface.lineToInt(maxX, minY - maxX + minX + i);
							surface.moveToInt(minX, maxY + maxX - minX - i);
							surface.lineToInt(maxX, maxY - i);
						}
						else
						{
							surface.moveToInt(minX, minY - maxX + minX + i);
							surface.lineToInt(maxX, minY + i);
							surface.moveToInt(minX, maxY - i);
							surface.lineToInt(maxX, maxY + maxX - minX - i);
						}

						finishTile();
						curR += deltaR;
						curG += deltaG;
						curB += deltaB;
					}
				}
			}
				break;

			case 3:
			case 4:
			{
				// Three phases: diagonals growing from the start corner, full-span diagonals
				// through the middle, then diagonals shrinking into the opposite corner; width 10,
				// height 4 gives stepCount 14 and phases i = 0..3, 4..9, 10..13.
				stepCount = maxX + maxY - minX - minY;
				if (stepCount < 1)
					break;
				deltaR = (endR - startR) / stepCount;
				deltaG = (endG - startG) / stepCount;
				deltaB = (endB - startB) / stepCount;

				curR = startR;
				curG = startG;
				curB = startB;

				diagonalLimit = Math.min(maxX - minX, maxY - minY);

				for (int i = 0; i < diagonalLimit; i++)
				{
					if (!loadNextTile())
						break;

					// Type 4 sweeps from the top-left corner, type 3 from the bottom-left.
					if (type == 4)
					{
						surface.moveToInt(minX, minY + i);
						surface.lineToInt(minX + i, minY);
					}
					else
					{
						surface.moveToInt(minX, maxY - i);
						surface.lineToInt(minX + i, maxY);
					}

					finishTile();
					curR += deltaR;
					curG += deltaG;
					curB += deltaB;
				}

				if (maxX - minX > maxY - minY)
				{
					for (int i = diagonalLimit; i < stepCount - diagonalLimit; i++)
					{
						if (!loadNextTile())
							break;

						if (type == 4)
						{
							surface.moveToInt(minX - maxY + minY + i, maxY);
							surface.lineToInt(minX + i, minY);
						}
						else
						{
							surface.moveToInt(minX - maxY + minY + i, minY);
							surface.lineToInt(minX + i, maxY);
						}

						finishTile();
						curR += deltaR;
						curG += deltaG;
						curB += deltaB;
					}
				}
				else
				{
					for (int i = diagonalLimit; i < stepCount - diagonalLimit; i++)
					{
						if (!loadNextTile())
							break;

						if (type == 4)
						{
							surface.moveToInt(minX, minY + i);
							surface.lineToInt(maxX, minY - maxX + minX + i);
						}
						else
						{
							surface.moveToInt(minX, maxY - i);
							surface.lineToInt(maxX, maxY + maxX - minX - i);
						}

						finishTile();
						curR += deltaR;
						curG += deltaG;
						curB += deltaB;
					}
				}

				// Final phase: lines are cut at maxX and end in the corner opposite the start.
				for (int i = stepCount - diagonalLimit; i < stepCount; i++)
				{
					if (!loadNextTile())
						break;

					if (type == 4)
					{
						surface.moveToInt(minX - maxY + minY + i, maxY);
						surface.lineToInt(maxX, minY - maxX + minX + i);
					}
					else
					{
						surface.moveToInt(minX - maxY + minY + i, minY);
						surface.lineToInt(maxX, maxY + maxX - minX - i);
					}

					finishTile();
					curR += deltaR;
					curG += deltaG;
					curB += deltaB;
				}
			}
				break;

			case 5:
			{
				// Row pairs close in from the top and bottom edges, so startColor is on both edges
				// and the final colour in the centre; with an even height the last pair lands on
				// the same row.
				stepCount = (maxY - minY) / 2;
				if (stepCount < 1)
					break;

				deltaR = (endR - startR) / stepCount;
				deltaG = (endG - startG) / stepCount;
				deltaB = (endB - startB) / stepCount;

				curR = startR;
				curG = startG;
				curB = startB;

				for (int i = 0; i <= stepCount; i++)
				{
					if (!loadNextTile())
						break;

					surface.moveToInt(minX, minY + i);
					surface.lineToInt(maxX, minY + i);
					surface.moveToInt(minX, maxY - i);
					surface.lineToInt(maxX, maxY - i);
					finishTile();
					curR += deltaR;
					curG += deltaG;
					curB += deltaB;
				}
			}
				break;

			case 6:
			{
				// Column version of type 5, closing in from the left and right edges.
				stepCount = (maxX - minX) / 2;
				if (stepCount < 1)
					break;

				deltaR = (endR - startR) / stepCount;
				deltaG = (endG - startG) / stepCount;
				deltaB = (endB - startB) / stepCount;

				curR = startR;
				curG = startG;
				curB = startB;

				for (int i = 0; i <= stepCount; i++)
				{
					if (!loadNextTile())
						break;

					surface.moveToInt(minX + i, minY);
					surface.lineToInt(minX + i, maxY);
					surface.moveToInt(maxX - i, minY);
					surface.lineToInt(maxX - i, maxY);
					finishTile();
					curR += deltaR;
					curG += deltaG;
					curB += deltaB;
				}
			}
				break;
		}

		surface.setBrush(savedClip);
		surface.setPen(savedTile);
	}

	boolean loadNextTile()
	{
		// Only the integer part (top 16 bits) of each running channel sets this line's colour.
		int color = OZ.rgb(curR >>> 16, curG >>> 16, curB >>> 16);
		currentItem = surface.createStroke(1, color);
		if (currentItem == null)
			return false;

		// The replaced pen is kept in currentTile so finishTile can put it back once this line's
		// path ends.
		currentTile = surface.setPen(currentItem);
		surface.beginPath();
		return true;
	}

	void finishTile()
	{
		surface.endPath();
		surface.setPen(currentTile);
	}

	BaseCanvas surface;

	StrokedColor currentTile;

	Brush savedClip;

	StrokedColor savedTile;

	StrokedColor currentItem;

	/**
	 * Number of colour steps; each delta is the colour span divided by it.
	 */
	int stepCount;

	int deltaR;

	int deltaG;

	int deltaB;

	int startR;

	int startG;

	int startB;

	int endR;

	int endG;

	int endB;

	int curR;

	int curG;

	int curB;

	/**
	 * Shorter side length, where diagonal layouts switch from corner lines to full-span lines.
	 */
	int diagonalLimit;
}
