package app.client.shape.chart;

import app.core.ObjectList;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * Base implementation for chart layers.
 * Holds style metadata, enabled flag, and delegates rendering/hit-testing to a child PieceList model.
 */
public class ChartLayer extends ChartItem {
	public PieceList model;
	public StringList style;
	public boolean enabled;

	/**
	 * Creates an enabled chart layer.
	 */
	public ChartLayer(int type, int id, ChartContainer chart, PieceList model, StringList style) {
		this(type, id, chart, model, style, true);
	}

	/**
	 * Creates a chart layer with explicit enabled state.
	 */
	public ChartLayer(int type, int id, ChartContainer chart, PieceList model, StringList style, boolean enabled) {
		super(type, id, chart);
		this.model = model;
		this.style = style;
		this.enabled = enabled;
		// Each piece in the model is re-parented to this layer, so the model's pieces belong to
		// this layer afterwards. A null model is allowed, and every draw and pick below then does
		// nothing.
		if (this.model != null) {
			ObjectList items = this.model.getItems();
			// The walk runs from last to first. Every item must be a ChartPiece or the cast
			// throws.
			for (int i = items.size() - 1; i > -1; i--)
				((ChartPiece) items.get(i)).setParent(this);
		}
	}

	/**
	 * Joined style string for this layer.
	 */
	@Override
	public String getName() {
		StringRef txt = new StringRef("");
		// The style entries are joined with this exact separator. Code that splits the name again
		// must use the same token.
		style.appendJoined(txt, "#%$oz*&^");
		return (String) txt.value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Draws the underlying model unless hidden or disabled (the plain layer that BarSeries, LineSeries and ConnectedBand fall back to). */
	@Override
	public void paint(BaseCanvas g) {
		// A hidden layer draws nothing even when enabled. Being shown and being enabled are
		// checked separately.
		if (!isShown()) return;
		if ((this.model != null) && this.enabled) this.model.draw(g);
	}

	/** Picks a child from the model for the given point. */
	@Override
	public ChartElement hitTest(double x, double y) {
		if (!isShown()) return null;
		if ((this.model != null) && this.enabled) return this.model.pickAt(x, y);
		return null;
	}

	/** Picks a text child from the model for the given point. */
	@Override
	public ChartElement hitTestText(double x, double y) {
		if (!isShown()) return null;
		if ((this.model != null) && this.enabled) return this.model.pickFromModel(x, y);
		return null;
	}

	/** Checks a rectangle against the underlying model. */
	@Override
	public boolean intersects(Rect r) {
		if (!isShown()) return false;
		if ((this.model != null) && this.enabled) return this.model.intersects(r);
		return false;
	}

	/** Draws the text parts of the model. */
	@Override
	public void drawText(BaseCanvas g) {
		if (!isShown()) return;
		if ((this.model != null) && this.enabled) this.model.drawBody(g);
	}

	/** Draws outlines for child pieces when enabled. */
	@Override
	public void drawOutline(BaseCanvas g) {
		// Unlike the other overrides, outlines ignore isShown and depend only on the model and the
		// enabled flag.
		if ((this.model != null) && this.enabled) this.model.drawOutline(g);
	}

	/** Always true for layers. */
	@Override
	public boolean isFixed() {
		return true;
	}

	@Override
	protected String getCommandName() {
		return "ColumnTypeCmd";
	}
}
