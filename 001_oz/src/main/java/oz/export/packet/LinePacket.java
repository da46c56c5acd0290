package oz.export.packet;

/**
 * Packet of type 78 with four edge values and a 16-bit count.
 */
public class LinePacket extends BasePacket {

	private int left;
	private int top;
	private int right;
	private int bottom;
	
	private short count;

	@Override
	protected void writeBody() {
		buffer.writeInt32LEAlt(left);
		buffer.writeInt32LEAlt(top);
		buffer.writeInt32LEAlt(right);
		buffer.writeInt32LEAlt(bottom);
		buffer.writeInt16LE(count);
	}

	public LinePacket(BasePacket parent) {
		super(parent);
		setType(78);
		
		setPosition(0,0);
		setSize(0,0);
		setCount((short)0);
	}

	public void setPosition(int left, int top) {
		this.left = left;
		this.top = top;
	}
	/**
	 * Despite the name, the two values are stored as the right and bottom edges, not as a width
	 * and height.
	 */
	public void setSize(int right, int bottom) {
		this.right = right;
		this.bottom = bottom;
	}

	public void setCount(short count) {
		this.count = count;
	}
}
