package oz.export.sheet;

/**
 * A picture placed on a sheet: the shape position and size of ShapeFormat, kept in the sheet's
 * ShapeList.
 */
public class PictureInfo extends ShapeFormat {

	private byte[] nameBytes = new byte[0];
	private int objectType;
	private int lineWidth;
	private int dashType;
	private double lineWidthPoints;
	private boolean lineVisible;
	private int shadowDistance;
	private int shadowBlur;
	private int reflection;
	private int glowRadius;
	private int timestamp;

	public PictureInfo(ShapeList list) {
		super(list);
	}

	public void setNameBytes(byte[] bytes) { nameBytes = bytes == null ? new byte[0] : bytes; }
	public byte[] getNameBytes() { return nameBytes; }
	public int getNameLength() { return nameBytes.length; }
	public void setObjectType(int type) { objectType = type; }
	public int getObjectType() { return objectType; }
	/** Line width as a whole number (the writer's bound-sheet value). */
	public void setOffset(int value) { lineWidth = value; }
	public int getLineWidth() { return lineWidth; }
	/** Dash type of the outline (the writer's window option). */
	public void setWindowOption(int value) { dashType = value; }
	public int getDashType() { return dashType; }
	/** Outline width in points. */
	public void setMargin(double value) { lineWidthPoints = value; }
	public double getLineWidthPoints() { return lineWidthPoints; }
	/** Whether the outline is drawn. */
	public void setHidden(boolean visible) { lineVisible = visible; }
	public boolean isLineVisible() { return lineVisible; }
	public void setLimit(int value) { shadowDistance = value; }
	public int getShadowDistance() { return shadowDistance; }
	public void setBreakIndex(int value) { shadowBlur = value; }
	public int getShadowBlur() { return shadowBlur; }
	public void setScale(int value) { reflection = value; }
	public int getReflection() { return reflection; }
	public void setOrientation(int value) { glowRadius = value; }
	public int getGlowRadius() { return glowRadius; }
	public void setTimestamp(int value) { timestamp = value; }
	public int getTimestamp() { return timestamp; }
}
