package oz.viewer.ui.form;

import oz.viewer.controller.ReportController;
import oz.viewer.form.DropDownButton;

/**
 * A zoom button of the page toolbar; the toolbar's action handler tells the buttons apart.
 */
public class ZoomButton extends DropDownButton
{
	public final ReportController viewer;

	public ZoomButton(ReportController viewer)
	{
		this.viewer = viewer;
	}
}
