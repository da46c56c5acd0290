package oz.viewer.ui.form;

import oz.viewer.controller.ViewerActions;

/** The page list of the single (not continuous) view mode: one report view shown at a time. */
public class SinglePageList extends PageScrollPane
{
	public SinglePageList(ViewerActions viewer)
	{
		super(viewer);
	}
}
