package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ChartTextShape;
import game.client.util.TextSettings;

/**
 * Stacks the labels that share one index across layers, pushing overlapping labels apart and
 * keeping them within low..high.
 */
public class StackLayout extends StackedGroup {

	protected boolean reversed;

	public StackLayout(boolean reversed, double left, double right) {

		this.reversed = reversed;
		this.low = left;
		this.high = right;
	}

	public void addItem(ChartTextShape label) {

		BarBounds rect;
		if (reversed) {
			rect = new TextBarBounds(label);
		} else {
			rect = new ShapeBarBounds(label);
		}

		children.add(rect);

		// Each added item widens the bounds, so the stored low/high always cover every child.
		low = OZ.minDouble(rect.getHeight(), low);
		high = OZ.maxDouble(rect.getX(), high);
	}

	// one pass over neighbouring items; returns true if any overlapped
	private boolean resolveOverlaps() {

		// any to test against?
		if (children.size() < 2) {
			return false;
		}

		boolean layoutDone = false;

		BarBounds prev = (BarBounds) children.get(0);
		for (int i = 1; i < children.size(); i++) {

			BarBounds rect = (BarBounds) children.get(i);

			// Children are sorted, so a previous item ending at or before this one's start means
			// they don't overlap.
			if (prev.getX() <= rect.getHeight()) {
				prev = rect;
				continue;
			}

			layoutDone = true;

			if (prev.contains(rect)) {

				// remove contained item
				children.removeAt(i);
				i--;

			} else if (rect.overlaps(prev)) {

				children.removeAt(i - 1);
				prev = rect;
				i--;

			} else {

				children.removeAt(i);
				i--;

				// merge both into a new group
				StackedGroup sub = new StackedGroup();
				sub.merge(prev, rect);

				prev = sub;
				// The merged group replaces both items at the same index and becomes prev, so a
				// third overlapping item can be folded in as well.
				children.insert(i, prev);
			}
		}

		return layoutDone;
	}

	public void layout() {

		// Sorting and resolving repeat until one pass finds no overlap, since merges and
		// realignment can create new overlaps.
		while (true) {
			sortChildren();
			if (!resolveOverlaps()) {
				break;
			}
			int count = children.size();
			for (int i = 0; i < count; i++) {
				((BarBounds) children.get(i)).setVisible(reversed);
			}
		}

		// shift items below the lower bound upward
		for (int i = 0; i < children.size(); i++) {
			BarBounds rect = (BarBounds) children.get(i);
			if (rect.getHeight() < this.low) {
				double span = rect.getY();
				// Each shifted item is centred just above the running lower edge, and that edge
				// then rises by the item's span, so shifted items stack without overlap.
				rect.setWidth(this.low + span / 2.0 - rect.getWidth());
				this.low += span;
			}
		}

		// shift items above the upper bound downward
		for (int i = children.size() - 1; i >= 0; i--) {
			BarBounds rect = (BarBounds) children.get(i);
			if (rect.getX() > high) {
				double span = rect.getY();
				rect.setWidth(high - span / 2.0 - rect.getWidth());
				high -= span;
			}
		}
	}

	public static void layoutAll(TextSettings series, PieceList layerList,
		boolean reversed, double low, double high, boolean negativeVisible) {

		final ObjectList nodeList = layerList.getItems();

		// find maximum number of labels in any layer
		int size = 0;
		// Layers can hold different label counts, so the loop runs to the largest; shorter layers
		// are skipped per index. The list also holds the bars a painter draws over its series
		// layers; only the series layers are walked.
		for (int i = 0; i < nodeList.size(); ++i) {
			if (!(nodeList.get(i) instanceof ChartLayer) || !((ChartLayer) nodeList.get(i)).isEnabled()) {
				continue;
			}
			ChartLayer stat = (ChartLayer) nodeList.get(i);
			if (stat.model == null) {
				continue;
			}
			ObjectList ants = stat.model.getItems();
			if (size < ants.size()) {
				size = ants.size();
			}
		}

		StackLayout rect;

		// iterate over each label index
		for (int k = 0; k < size; k++) {

			rect = new StackLayout(reversed, low, high);

			// iterate over each layer
			for (int j = 0; j < nodeList.size(); j++) {

				if (!(nodeList.get(j) instanceof ChartLayer) || !((ChartLayer) nodeList.get(j)).isEnabled()) {
					continue;
				}
				ChartLayer stat = (ChartLayer) nodeList.get(j);
				if (stat.model == null) {
					continue;
				}

				// negative categories are laid out separately below
				if (negativeVisible
					&& series.getCategory(stat.getIndex()) < 0) {
					continue;
				}

				ObjectList ants = stat.model.getItems();

				if (k >= ants.size()) {
					continue;
				}
				ChartLabel elem = (ChartLabel) ants.get(k);

				if (!elem.isShown()) {
					continue;
				}
				ChartTextShape label = elem.getTextShape();
				if (label == null) {
					continue;
				}

				if (!label.isVisible()) {
					continue;
				}
				
				// Labels of kind 10 are never stacked.
				if (label.getKind() == 10) {
					continue;
				}

				rect.addItem(label);
			}

			rect.layout();
		}

		if (!negativeVisible) {
			return;
		}

		// iterate over each label index
		for (int k = 0; k < size; k++) {

			rect = new StackLayout(reversed, low, high);

			// iterate over each layer
			for (int j = 0; j < nodeList.size(); j++) {

				if (!(nodeList.get(j) instanceof ChartLayer) || !((ChartLayer) nodeList.get(j)).isEnabled()) {
					continue;
				}
				ChartLayer stat = (ChartLayer) nodeList.get(j);
				if (stat.model == null) {
					continue;
				}

				if (series.getCategory(stat.getIndex()) >= 0) {
					continue;
				}

				ObjectList ants = stat.model.getItems();

				if (k >= ants.size()) {
					continue;
				}
				ChartLabel elem = (ChartLabel) ants.get(k);

				if (!elem.isShown()) {
					continue;
				}
				ChartTextShape label = elem.getTextShape();
				if (label == null) {
					continue;
				}

				if (!label.isVisible()) {
					continue;
				}

				if (label.getKind() == 10) {
					continue;
				}

				rect.addItem(label);
			}

			rect.layout();
		}
	}
}
