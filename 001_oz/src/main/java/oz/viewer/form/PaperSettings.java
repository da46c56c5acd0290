package oz.viewer.form;

import javax.swing.AbstractButton;

/**
 * The shared page and mode tools of the paper (page setup) tool list: fit and zoom, the view
 * modes, fixed width or height, and the hand, edit, text-select and comment modes. Each stays
 * null until the list holding it is built; ActionHandler tells them apart by identity.
 */
public final class PaperSettings
{
	public static AbstractButton fitPageTool;
	public static AbstractButton actualSizeTool;
	public static AbstractButton fitWidthTool;
	public static AbstractButton fixedWidthTool;
	public static AbstractButton fixedHeightTool;
	public static AbstractButton pageUpTool;
	public static AbstractButton drawTool;
	public static AbstractButton memoTool;
	public static AbstractButton outlineTool;
	public static AbstractButton sidebarTool;
	public static AbstractButton searchTool;
	public static AbstractButton zoomInTool;
	public static AbstractButton zoomOutTool;
	public static AbstractButton handModeTool;
	public static AbstractButton editModeTool;
	public static AbstractButton textSelectTool;
	public static AbstractButton commentModeTool;

	private PaperSettings()
	{
	}
}
