package oz.client.editor;

import app.client.shape.MemoArrowShape;
import app.client.shape.MemoCheckMark;
import app.client.shape.MemoCircle;
import app.client.shape.MemoLabel;
import app.client.shape.MemoLine;
import app.client.shape.MemoRectangle;
import app.client.shape.ShapeComponent;
import app.client.shape.StyledShape;
import app.core.OZ;
import oz.viewer.settings2.LineSettings;
import oz.viewer.settings2.ArrowSettings;
import oz.viewer.settings2.CheckmarkSettings;
import oz.viewer.settings2.CircleSettings;
import oz.viewer.settings2.ImageSettings;
import oz.viewer.settings2.RectangleSettings;

/**
 * Gives a memo shape made by script or by the pen tools the viewer's defaults for its kind (the
 * line., arrow., rectangle., circle., checkmark. and image. options). Values go through the
 * shapes' own property names, as the memo XML carries them.
 */
public final class ReportEditor
{
	private ReportEditor()
	{
	}

	private static void common(ShapeComponent s, boolean movable, boolean changeable, String tooltip,
			String multiScreen, boolean noPrint, String export)
	{
		s.setProperty("MOVABLE", String.valueOf(movable));
		s.setProperty("CHANGEABLE", String.valueOf(changeable));
		s.setProperty("TOOLTIPTEXT", tooltip == null ? "" : tooltip);
		if (!OZ.isNullOrEmptyText(multiScreen))
			s.setMultiScreenInputType(OZ.parseIntLenient(multiScreen));
		s.setProperty("NOPRINT", String.valueOf(noPrint));
		if (!OZ.isNullOrEmptyText(export))
			s.setProperty("EXPORT", export);
	}

	private static void line(StyledShape s, LineSettings o)
	{
		common(s, o.isMovable(), o.isChangeable(), o.getTooltipText(), String.valueOf(o.getMultiscreenVisibleType()),
				o.isNonPrintable(), String.valueOf(o.getExportOption()));
		s.setLineColor(o.getLineColor());
		s.setOpacity(o.getLineThickness());
		s.setProperty("LINETYPE", o.getLineType());
		if (!OZ.isNullOrEmptyText(o.getDashType()))
			s.setProperty("LINEDASHTYPE", o.getDashType());
		s.setProperty("DASH", o.getLineDash());
		s.setProperty("FRAMEALPHA", String.valueOf(o.getLineAlpha()));
	}

	public static void applyStyle(MemoLine s, LineSettings o)
	{
		line(s, o);
	}

	public static void applyStyle(MemoCheckMark s, CheckmarkSettings o)
	{
		line(s, o);
	}

	public static void applyStyle(MemoArrowShape s, ArrowSettings o)
	{
		line(s, o);
		s.setProperty("ARROWDIRECT", String.valueOf(o.getDirection()));
		s.setProperty("ARROWTYPE", String.valueOf(o.getArrowStyle()));
		s.setArrowSize(o.getArrowSize());
	}

	/** Rectangle defaults: the settings keep the fill in color, the border in resolution and scale. */
	public static void applyStyle(MemoRectangle s, RectangleSettings o)
	{
		common(s, o.getShowBackground(), o.getShowBorder(), o.getTitle(), String.valueOf(o.getVisibility()),
				o.getEnabled(), String.valueOf(o.getPrintOption()));
		s.setFillColor(o.getColor());
		s.setTransparent(o.getBlend());
		s.setLineColor(o.getResolution());
		s.setOpacity(o.getScale());
		s.setProperty("ROUND", String.valueOf(o.getMargin()));
		s.setProperty("FRAMEALPHA", String.valueOf(o.getFillAlpha()));
		s.setProperty("BGALPHA", String.valueOf(o.getOutlineAlpha()));
	}

	public static void applyStyle(MemoCircle s, CircleSettings o)
	{
		common(s, o.isMovable(), o.isChangeable(), o.getTooltipText(), o.getMultiscreenVisibleType(),
				o.isPrintable(), o.getExportoption());
		if (!OZ.isNullOrEmptyText(o.getFillColor()))
			s.setFillColor(OZ.parseIntLenient(o.getFillColor()));
		s.setTransparent(o.isTransparent());
		if (!OZ.isNullOrEmptyText(o.getBorderColor()))
			s.setLineColor(OZ.parseIntLenient(o.getBorderColor()));
		if (!OZ.isNullOrEmptyText(o.getBorderThickness()))
			s.setOpacity(OZ.parseDoubleLenient(o.getBorderThickness()));
		if (!OZ.isNullOrEmptyText(o.getBorderAlpha()))
			s.setProperty("FRAMEALPHA", o.getBorderAlpha());
		if (!OZ.isNullOrEmptyText(o.getFillalpha()))
			s.setProperty("BGALPHA", o.getFillalpha());
	}

	/** Image memo defaults; printable is kept negated in the settings. */
	public static void applyStyle(MemoLabel s, ImageSettings o)
	{
		common(s, true, o.isChangeable(), "", o.getMultiscreenVisibleType(), o.isPrintable(), o.getExportoption());
		s.setEditable(o.isEditable());
		s.setTransparent(o.isTransparent());
		if (!OZ.isNullOrEmptyText(o.getAlign()))
			s.setProperty("HALIGN", o.getAlign());
	}

	/**
	 * Follows a control's link: its URL is opened in its target (the same window without one)
	 * through the viewer. False when there is no viewer or no URL. The behaviour function is the
	 * script's own handler; the viewer's link handling does not call it.
	 */
	public static boolean doLink(oz.viewer.document.DocumentView view, app.client.shape.ShapeProperties link,
			app.client.shape.ShapeDocument doc, ozc.org.mozilla.javascript.Function behavior)
	{
		if (view == null || view.viewer == null || link == null || OZ.isNullOrEmptyText(link.getUrl()))
			return false;
		view.viewer.openHyperlink(link.getUrl(), OZ.isNullOrEmptyText(link.getTarget()) ? "_self" : link.getTarget());
		return true;
	}
}
