package oz.export.word;

import app.client.shape.CellShape;
import oz.client.NumberSeriesList;
import oz.client.Spacing;

/**
 * Border and fill checks on cell shapes shared by the word, hwpml and odt exporters.
 */
public class GeometryUtil
{
	/**
	 * True when all four sides of the cell have the same border width (the sum of the side's
	 * spacing) and the same line style series, so one outline can stand for every side.
	 */
	public static boolean hasUniformBorder(CellShape cell)
	{
		double top = widthOf(cell.getTopSpacing());
		if (widthOf(cell.getLeftSpacing()) != top || widthOf(cell.getRightSpacing()) != top
				|| widthOf(cell.getBottomSpacing()) != top)
			return false;
		NumberSeriesList style = cell.getTopSeries();
		return sameSeries(style, cell.getLeftSeries()) && sameSeries(style, cell.getRightSeries())
				&& sameSeries(style, cell.getBottomSeries());
	}

	/**
	 * True when the cell's foreground alpha is below fully opaque (255).
	 */
	public static boolean hasAlpha(CellShape cell)
	{
		return cell.getOverlayLevel() < 255;
	}

	private static double widthOf(Spacing spacing)
	{
		return spacing == null ? 0 : spacing.getSum();
	}

	private static boolean sameSeries(NumberSeriesList a, NumberSeriesList b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
