package oz.export.packet;

/**
 * Packet of type 66 holding a hidden bit, an offset, flags, line width, style and a count word.
 */
public class ParaHeaderPacket extends BasePacket {
	private int flags;
	private short lineWidth;
	private byte style;

	private short thickness;

	private boolean smooth;
	private boolean hidden;
	private boolean locked;

	private int offset;

	@Override
	protected void writeBody() {
		int value = 0;
		// Hidden sets the top bit and the offset is added below it, so hidden with offset 1 writes
		// 0x80000001.
		if (this.hidden) value |= 0x80000000;
		buffer.writeInt32LE(value + offset);
		
		// This ORs 0x04 into the stored flags, so the bit stays set on later writes even after
		// smooth is turned off.
		if (smooth && getDepth() == 0) flags |= 0x04;
		
		buffer.writeInt32LE(flags);
		buffer.writeInt16LE(lineWidth);
		buffer.writeByte(style);


		byte smoothFlags = 0;
		// Smoothing bits 0x01 and 0x02 are written only at depth 0; lock adds 0x04 at any depth.
		if (smooth && getDepth() == 0) smoothFlags |= 0x01 | 0x02;
		if (this.locked) smoothFlags |= 0x04;

		buffer.writeByte(smoothFlags);
		buffer.writeShortLE(thickness);

		byte[] bytes = {0,0,1,0,0,0,0,0};
		buffer.write(bytes, 0, bytes.length);
	}

	public ParaHeaderPacket(BasePacket parent) {
		super(parent);
		setType(66);
		
		flags = 0;
		offset = 1;
		lineWidth = 0;
		style = 0;
		thickness = 1;
		
		this.smooth = false;
		this.hidden = false;
		this.locked = false;
	}
	
	public void addFlags(int flags){this.flags |= flags;}
	public int getFlags(){return this.flags;}
	
	public void setOffset(int offset){this.offset = offset;}
	public void setLineWidth(short lineWidth){this.lineWidth = lineWidth;}
	
	/**
	 * ParaCharShapePacket sets this to its point count each time a point is added.
	 */
	public void setThickness(short thickness){this.thickness = thickness;}
	public void setSmooth(boolean smooth){this.smooth = smooth;}
	public void setHidden(boolean hidden){this.hidden = hidden;}
	public void setLocked(boolean locked){this.locked = locked;}
	
}
