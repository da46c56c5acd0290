package oz.viewer.settings2;

/**
 * Guide grid of the viewer: flags (bit 1 shows the grid), the orientation, size and spacing of
 * the horizontal and vertical guides, and the form the grid belongs to.
 */
public class GridSettings extends SettingsBase {
	private int flags;
	private boolean horizontal = true;
	private int horizontalOrientation;
	private int horizontalSize;
	private int verticalOrientation;
	private int verticalSize;
	private int verticalSpacing = 100;
	private String activeForm = "";

	public GridSettings(ViewerContext owner) {
		super(owner);
	}

	public int getFlags() { return flags; }
	public void setFlags(int value) { flags = value; }
	public boolean isHorizontal() { return horizontal; }
	public void setHorizontal(boolean value) { horizontal = value; }
	public int getHorizontalOrientation() { return horizontalOrientation; }
	public void setHorizontalOrientation(int value) { horizontalOrientation = value; }
	public int getHorizontalSize() { return horizontalSize; }
	public void setHorizontalSize(int value) { horizontalSize = value; }
	public int getVerticalOrientation() { return verticalOrientation; }
	public void setVerticalOrientation(int value) { verticalOrientation = value; }
	public int getVerticalSize() { return verticalSize; }
	public void setVerticalSize(int value) { verticalSize = value; }
	public int getVerticalSpacing() { return verticalSpacing; }
	public void setVerticalSpacing(int value) { verticalSpacing = value; }
	public String getActiveForm() { return activeForm; }
	public void setActiveForm(String value) { activeForm = value == null ? "" : value; }
}
