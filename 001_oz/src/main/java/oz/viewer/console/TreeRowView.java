/*
 * Wraps the two-sided layout inherited from FormBase. isOpen is true only while a left component
 * exists and is visible. close hides it through setTreeVisible(false), and setIndex stores into
 * the inherited index field.
 */
package oz.viewer.console;

import oz.viewer.controller.ViewerActions;
import oz.viewer.pages.PageCollection;
import oz.viewer.ui.form.FormBase;

public class TreeRowView extends FormBase {

	public TreeRowView(ViewerActions actions, PageCollection cs) {
		super(actions, cs);
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	public boolean isOpen() {
		return getLeftComponent() != null && getLeftComponent().isVisible();
	}

	public void close() {
		setTreeVisible(false);
	}

	/** the borders of both sides are dropped */
	public void clearInnerBorders() {
		// instanceof is false for null, so a side with no component is skipped.
		if (getLeftComponent() instanceof javax.swing.JComponent) {
			((javax.swing.JComponent) getLeftComponent()).setBorder(null);
		}
		if (getRightComponent() instanceof javax.swing.JComponent) {
			((javax.swing.JComponent) getRightComponent()).setBorder(null);
		}
	}
}
